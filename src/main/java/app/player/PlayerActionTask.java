/*
 * Supplier whose get runs one player action, chosen by kind, on the activity held in target. Most
 * kinds call a single activity method. The subtitle, second-channel and More cases first cancel
 * the pending hide of the controls, then build a choice dialog from the activity's current state.
 * Each attaches a DialogBackgroundOnShow and a DialogDismissFocusListener with a matching kind
 * before showing the dialog.
 */
package app.player;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import app.media.PlayerEngine;
import app.util.Checks;
import app.util.Lists;

/**
 * Player actions bound to buttons and menu entries of {@link Media3PlayerActivity}.
 * The {@code kind} selects the action; {@code target} is the object it works on.
 */
public final class PlayerActionTask implements Supplier {

	public final int kind;
	public final Object target;

	public PlayerActionTask(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Runs the action chosen by kind. Cases 10, 18 and 19 return a value of their own; the rest
	 * return null. The target must be a Media3PlayerActivity, or the cast throws.
	 */
	@Override
	public final Object get() {
		switch (this.kind) {
			case 0: {
				Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
				PlayerEngine player = activity.player;
				// Collects the tracks of type 3, the same type that is checked among the disabled
				// types below.
				ArrayList tracks = Media3PlayerActivity.collectTracks(player.getCurrentTracks(), 3);
				boolean live = activity.isLive;
				// A live stream with no tracks opens nothing. Otherwise the list holds Off plus
				// either tracks or the add-file entry.
				if (!tracks.isEmpty() || !live) {
					activity.handler.removeCallbacks(activity.hideControlsRunnable);
					ArrayList labels = new ArrayList();
					labels.add("Off");
					int count = tracks.size();
					for (int i = 0; i < count; i++) {
						labels.add(((TrackChoice) tracks.get(i)).label);
					}
					// The last entry opens a file picker for an external subtitle file.
					if (!live) {
						labels.add("\uff0b  Add subtitle file\u2026");
					}
					String[] items = (String[]) labels.toArray(new String[0]);
					// When type 3 is disabled, Off is checked, whatever track the group reports as
					// selected.
					boolean disabled = activity.player.getTrackSelectionParameters().disabledTrackTypes.contains(3);
					int selectedTrack = -1;
					// Finds the first selected track. For example, with tracks [A, B] and B
					// selected, selectedTrack is 1 and checked becomes 2.
					for (int i = 0; i < count; i++) {
						TrackChoice choice = (TrackChoice) tracks.get(i);
						if (choice.group.isTrackSelected(choice.trackIndex)) {
							selectedTrack = i;
							break;
						}
					}
					// Entry 0 is "Off"; tracks follow it.
					int checked = !disabled && selectedTrack >= 0 ? selectedTrack + 1 : 0;
					// The listener gets the items and tracks so it can map a picked position back
					// to a track, along with the same !live flag that decided whether the add-file
					// entry was added.
					AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Subtitles")
							.setSingleChoiceItems((CharSequence[]) items, checked,
									new SubtitleChoiceListener(!live, items, activity, tracks))
							.setNegativeButton("Cancel", null).create();
					// Kind 1 on both listeners gives corner radius 14 and returns focus through
					// the subtitle button.
					dialog.setOnShowListener(new DialogBackgroundOnShow(dialog, activity, 1));
					dialog.setOnDismissListener(new DialogDismissFocusListener(activity, 1));
					dialog.show();
				}
				return null;
			}
			case 1: {
				((Media3PlayerActivity) this.target).showTrackDialog("Audio", 1);
				return null;
			}
			case 2: {
				((Media3PlayerActivity) this.target).showTrackDialog("Quality", 2);
				return null;
			}
			case 3: {
				Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
				// In split view, the same button closes the split instead of opening the picker.
				if (activity.isSplitActive()) {
					activity.closeSplit(true);
				} else if (activity.isLive && activity.channels.size() > 1) {
					activity.handler.removeCallbacks(activity.hideControlsRunnable);
					int current = activity.currentIndex;
					int channelCount = activity.channels.size();
					// For example, four channels with current index 1 give candidates [0, 2, 3];
					// dialog item i stands for candidates[i].
					ArrayList candidates = new ArrayList();
					for (int index = 0; index < channelCount; index++) {
						if (index != current) {
							candidates.add(index);
						}
					}
					ArrayList names = new ArrayList(candidates.size());
					int count = candidates.size();
					for (int i = 0; i < count; i++) {
						names.add(activity.channelName(((Number) candidates.get(i)).intValue()));
					}
					String[] items = (String[]) names.toArray(new String[0]);
					AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Add a second channel")
							.setItems((CharSequence[]) items, new ChannelChoiceListener(2, candidates, activity))
							.setNegativeButton("Cancel", null).create();
					// Kind 3 gives corner radius 18 and returns focus through the split button.
					dialog.setOnShowListener(new DialogBackgroundOnShow(dialog, activity, 3));
					dialog.setOnDismissListener(new DialogDismissFocusListener(activity, 3));
					dialog.show();
				}
				return null;
			}
			case 4: {
				Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
				if (activity.isSplitActive()) {
					// XOR with true flips the flag. The routing is applied before the toast
					// reports the new side.
					activity.audioOnSecondScreen ^= true;
					activity.applyAudioRouting();
					Toast.makeText(activity, activity.audioOnSecondScreen ? "Audio: second screen" : "Audio: main screen",
							Toast.LENGTH_SHORT).show();
				}
				return null;
			}
			case 5: {
				((Media3PlayerActivity) this.target).showSleepTimerDialog();
				return null;
			}
			case 6: {
				Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
				if (activity.isSplitActive()) {
					// With pane 1 active, the split is closed with true; otherwise the second
					// channel becomes the main one.
					if (activity.activePane == 1) {
						activity.closeSplit(true);
					} else {
						// Promote the second channel to the main screen.
						int secondary = activity.secondaryIndex;
						// secondaryIndex was read before this call, so the promoted index is the
						// one from before closing. The following steps select it, refresh the
						// views and restart playback.
						activity.closeSplit(false);
						activity.currentIndex = secondary;
						activity.selectChannel(secondary);
						activity.updateSplitViews();
						activity.updateInfoPanel();
						activity.playCurrent();
						activity.showControls(true);
					}
				}
				return null;
			}
			case 7: {
				Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
				activity.handler.removeCallbacks(activity.hideControlsRunnable);
				// Dialog entry 0 maps to resize mode 0 and entry 1 to mode 4, the order in which
				// MoreMenuClickListener indexes them. A mode matching neither marks entry 0. For
				// example, mode 4 gives selected 1 and a check on Fill screen.
				int[] resizeModes = {0, 4};
				int selected = -1;
				int mode = activity.resizeMode;
				for (int i = 0; i < 2; i++) {
					if (mode == resizeModes[i]) {
						selected = i;
						break;
					}
				}
				if (selected < 0) {
					selected = 0;
				}
				// A null id becomes the empty string, which leaves out the My List entry below.
				String channelId = (String) Lists.getOrNull(activity.currentIndex, (List) activity.channelIds);
				String id = channelId == null ? "" : channelId;
				// Only an entry equal to Boolean.TRUE counts as in My List; null and false do not.
				boolean inMyList = Checks.areEqual(Lists.getOrNull(activity.currentIndex, activity.favorites), Boolean.TRUE);
				ArrayList entries = new ArrayList();
				entries.add(selected == 0 ? "\u2713  Fit to screen" : "Fit to screen");
				entries.add(selected == 1 ? "\u2713  Fill screen" : "Fill screen");
				// My List needs a channel id.
				if (!id.trim().isEmpty()) {
					// This third entry reaches the else branch of MoreMenuClickListener, which
					// stores the opposite of inMyList at currentIndex.
					entries.add(inMyList ? "\u2665  Remove from My List" : "\u2661  Add to My List");
				}
				String[] items = (String[]) entries.toArray(new String[0]);
				AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("More")
						.setItems((CharSequence[]) items, new MoreMenuClickListener(resizeModes, activity, inMyList))
						.setNegativeButton("Cancel", null).create();
				dialog.setOnShowListener(new DialogBackgroundOnShow(dialog, activity, 2));
				dialog.setOnDismissListener(new DialogDismissFocusListener(activity, 2));
				dialog.show();
				return null;
			}
			case 8: {
				Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
				// In split view, previous and next step the second channel; otherwise the main
				// channel moves by one with direction -1.
				if (activity.isSplitActive()) activity.stepSecondaryChannel(-1);
				else activity.switchChannel(activity.currentIndex - 1, -1);
				return null;
			}
			case 9: {
				Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
				// Seek and feedback get the same offset, so the amount shown matches the jump.
				activity.seekBy(-10000L);
				activity.showSeekFeedback(-10000L);
				return null;
			}
			case 10: {
				Context context = (Media3PlayerActivity) this.target;
				// Reads the font choice from a shared preferences file and falls back to lumen
				// when the key is absent or the stored value is null.
				String font = context.getSharedPreferences("FlutterSharedPreferences", 0)
						.getString("flutter.lumen_font", "lumen");
				return font != null ? font : "lumen";
			}
			case 11: {
				((Media3PlayerActivity) this.target).showInfoOverlay();
				return null;
			}
			case 12: {
				Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
				activity.seekBy(10000L);
				activity.showSeekFeedback(10000L);
				return null;
			}
			case 13: {
				Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
				if (activity.isSplitActive()) activity.stepSecondaryChannel(1);
				else activity.switchChannel(activity.currentIndex + 1, 1);
				return null;
			}
			case 14: {
				Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
				// Unlike kinds 8 and 13, kinds 14 and 16 ignore split view and pass direction 0.
				activity.switchChannel(activity.currentIndex - 1, 0);
				return null;
			}
			case 15: {
				// Retry after a playback error.
				Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
				// The retry counter and flags are reset and the error panel is hidden (8 is
				// View.GONE) before playCurrent runs, so the new attempt starts with no retries
				// counted.
				activity.retryCount = 0;
				activity.errorShown = false;
				activity.retryScheduled = false;
				View errorPanel = activity.errorPanel;
				errorPanel.setVisibility(8);
				activity.playCurrent();
				activity.showControls(true);
				return null;
			}
			case 16: {
				Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
				activity.switchChannel(activity.currentIndex + 1, 0);
				return null;
			}
			case 17: {
				((Media3PlayerActivity) this.target).finish();
				return null;
			}
			// Cases 18 and 19 differ only in the flag passed to showPlaylistDialog, whose result
			// is returned.
			case 18:
				return ((Media3PlayerActivity) this.target).showPlaylistDialog(false);
			case 19:
				return ((Media3PlayerActivity) this.target).showPlaylistDialog(true);
			// Any kind not listed, including negatives, opens the options menu.
			default: {
				((Media3PlayerActivity) this.target).showOptionsMenu();
				return null;
			}
		}
	}
}
