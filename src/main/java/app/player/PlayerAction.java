/*
 * Routes the player screen's buttons and a few lookups through one Supplier, with get switching on
 * actionId and calling into the activity. Three cases build dialogs with the same wiring: a click
 * listener for the rows, DialogBackgroundListener on show and DismissFocusListener on dismiss. The
 * variants are 1 for subtitles, 3 for adding a second channel and 2 for the More menu. Before
 * those dialogs open, the subtitle and More cases (and the channel case once it opens its dialog)
 * remove hideControlsRunnable from the activity's handler, so the controls are not hidden by the
 * timer while a choice is pending.
 */
package app.player;

import app.media.CurrentTracks;
import app.media.PlayerEngine;
import app.media.TrackGroupInfo;
import app.util.Checks;
import app.util.Lists;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

/**
 * Runs one player action chosen by actionId. For ids 0 to 20 the target must be a
 * Media3PlayerActivity, or the cast fails. Side-effect actions return null; ids 17, 19 and the
 * default (20) return a real value.
 */
public final class PlayerAction implements Supplier {
    public final int actionId;
    public final Object target;

    public PlayerAction(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final Object get() {
        switch (this.actionId) {
            case 0:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    activity.showPlaylistDialog();
                    return null;
                }
            case 1:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    // A null player ends the call with an exception; throw null runs if
                    // throwUninitialized returns.
                    PlayerEngine player = activity.player;
                    if (player == null) {
                        Checks.throwUninitialized("player");
                        throw null;
                    }
                    CurrentTracks currentTracks = player.getCurrentTracks();
                    // Type 3 yields the subtitle tracks as TrackChoice entries, each with a label,
                    // its group and its index in that group.
                    ArrayList subtitleTracks = Media3PlayerActivity.tracksOfType(currentTracks, 3);
                    boolean addFileOption = !activity.isLive;
                    // The dialog opens when there is at least one track or the item is not live,
                    // which means the add-file row exists. A live item with no tracks opens
                    // nothing.
                    if (!subtitleTracks.isEmpty() || !activity.isLive) {
                        activity.handler.removeCallbacks(activity.hideControlsRunnable);
                        // The row order is Off at 0, one row per track in list order, then the
                        // add-file row for non-live items. SubtitleChoiceListener maps row i back
                        // to track i - 1, so this order must stay in step with it.
                        ArrayList items = new ArrayList(10);
                        items.add("Off");
                        ArrayList trackLabels = new ArrayList(subtitleTracks.size());
                        Iterator it = subtitleTracks.iterator();
                        while (it.hasNext()) {
                            trackLabels.add(((TrackChoice) it.next()).label);
                        }
                        items.addAll(trackLabels);
                        if (!activity.isLive) {
                            items.add("＋  Add subtitle file…");
                        }
                        String[] labels = (String[]) items.toArray(new String[0]);
                        PlayerEngine currentPlayer = activity.player;
                        if (currentPlayer == null) {
                            Checks.throwUninitialized("player");
                            throw null;
                        }
                        // If type 3 is disabled, Off is shown checked even when a group still
                        // reports a selected track.
                        boolean subtitlesDisabled = currentPlayer.getTrackSelectionParameters().disabledTrackTypes.contains(3);
                        // Position of the selected subtitle track, or -1 if none is selected.
                        int selected = -1;
                        // Only the first selected track counts. For example, with tracks A and B
                        // and B selected, selected is 1 and checkedItem is 2, the B row.
                        int position = 0;
                        Iterator it2 = subtitleTracks.iterator();
                        while (it2.hasNext()) {
                            TrackChoice track = (TrackChoice) it2.next();
                            TrackGroupInfo group = track.group;
                            int trackIndex = track.trackIndex;
                            if (group.isTrackSelected(trackIndex)) {
                                selected = position;
                                break;
                            }
                            position++;
                        }
                        int checkedItem = (subtitlesDisabled || selected < 0) ? 0 : selected + 1;
                        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Subtitles").setSingleChoiceItems((CharSequence[]) labels, checkedItem, new SubtitleChoiceListener(addFileOption, labels, activity, subtitleTracks)).setNegativeButton("Cancel", null).create();
                        dialog.setOnShowListener(new DialogBackgroundListener(dialog, activity, 1));
                        dialog.setOnDismissListener(new DismissFocusListener(activity, 1));
                        dialog.show();
                    }
                    return null;
                }
            case 2:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    activity.showTrackDialog("Audio", 1);
                    return null;
                }
            case 3:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    activity.showTrackDialog("Quality", 2);
                    return null;
                }
            case 4:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    // In split screen this leaves it with exitSplitScreen(true). Otherwise it
                    // offers a second channel only for live content with more than one channel; in
                    // any other case nothing happens.
                    if (activity.isSplitScreen()) {
                        activity.exitSplitScreen(true);
                    } else if (activity.isLive && activity.channels.size() > 1) {
                        activity.handler.removeCallbacks(activity.hideControlsRunnable);
                        int current = activity.currentIndex;
                        // Holds every channel index except the current one, in order. For example,
                        // 4 channels with current 1 gives [0, 2, 3], so dialog row 1 is channel 2.
                        // The same list goes to ChannelChoiceListener along with the labels built
                        // from it.
                        ArrayList otherChannels = new ArrayList();
                        for (int index = 0; index < activity.channels.size(); index++) {
                            if (index != current) {
                                otherChannels.add(index);
                            }
                        }
                        ArrayList names = new ArrayList(otherChannels.size());
                        Iterator it = otherChannels.iterator();
                        while (it.hasNext()) {
                            names.add(activity.channelName(((Number) it.next()).intValue()));
                        }
                        String[] labels = (String[]) names.toArray(new String[0]);
                        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Add a second channel").setItems((CharSequence[]) labels, new ChannelChoiceListener(2, otherChannels, activity)).setNegativeButton("Cancel", null).create();
                        dialog.setOnShowListener(new DialogBackgroundListener(dialog, activity, 3));
                        dialog.setOnDismissListener(new DismissFocusListener(activity, 3));
                        dialog.show();
                    }
                    return null;
                }
            case 5:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    if (activity.isSplitScreen()) {
                        // Flips which pane supplies audio, applies it, then toasts the new side.
                        // Outside split screen the button does nothing.
                        boolean audioFromSecond = !activity.audioOnSecondScreen;
                        activity.audioOnSecondScreen = audioFromSecond;
                        activity.applyAudioRouting();
                        StringBuilder sb = new StringBuilder();
                        sb.append("Audio: ");
                        sb.append(audioFromSecond ? "second screen" : "main screen");
                        Toast.makeText(activity, sb.toString(), 0).show();
                    }
                    return null;
                }
            case 6:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    activity.showInfoPanel();
                    return null;
                }
            case 7:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    // With pane 1 active, split screen ends with exitSplitScreen(true). Otherwise
                    // the secondary channel becomes the main one: split screen ends with false,
                    // currentIndex takes that channel, and channel info, info bar and playback are
                    // refreshed before the controls show.
                    if (activity.isSplitScreen()) {
                        if (activity.activePane == 1) {
                            activity.exitSplitScreen(true);
                        } else {
                            // secondaryIndex is read before exitSplitScreen runs, so the value
                            // used is the one from while split screen was active.
                            int second = activity.secondaryIndex;
                            activity.exitSplitScreen(false);
                            activity.currentIndex = second;
                            activity.onChannelChanged(second);
                            activity.updateChannelInfo();
                            activity.updateInfoBar();
                            activity.startPlayback();
                            activity.showControls(true);
                        }
                    }
                    return null;
                }
            case 8:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    activity.handler.removeCallbacks(activity.hideControlsRunnable);
                    // Resize modes offered: fit and fill.
                    int[] scaleModes = {0, 4};
                    int resizeMode = activity.resizeMode;
                    // Finds which of the two modes equals the current resizeMode. Any other value,
                    // for example 3, falls back to row 0, so Fit is ticked.
                    int selected = -1;
                    for (int index = 0; index < 2; index++) {
                        if (resizeMode == scaleModes[index]) {
                            selected = index;
                            break;
                        }
                    }
                    if (selected < 0) {
                        selected = 0;
                    }
                    Object channelIds = activity.channelIds;
                    // A missing id becomes empty, which the blank check below treats like an id
                    // made of spaces.
                    String channelId = (String) Lists.getOrNull(activity.currentIndex, (List) channelIds);
                    if (channelId == null) {
                        channelId = "";
                    }
                    // Anything other than an entry equal to Boolean.TRUE at the current index
                    // counts as not in My List.
                    boolean inMyList = Checks.areEqual(Lists.getOrNull(activity.currentIndex, activity.favorites), Boolean.TRUE);
                    ArrayList items = new ArrayList(10);
                    items.add(selected == 0 ? "✓  Fit to screen" : "Fit to screen");
                    items.add(selected == 1 ? "✓  Fill screen" : "Fill screen");
                    // The My List row is added only when the channel id is not blank, so the dialog
                    // can have just two rows.
                    if (!channelId.trim().isEmpty()) {
                        items.add(inMyList ? "♥  Remove from My List" : "♡  Add to My List");
                    }
                    String[] labels = (String[]) items.toArray(new String[0]);
                    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("More").setItems((CharSequence[]) labels, new MoreOptionsListener(scaleModes, activity, inMyList)).setNegativeButton("Cancel", null).create();
                    dialog.setOnShowListener(new DialogBackgroundListener(dialog, activity, 2));
                    dialog.setOnDismissListener(new DismissFocusListener(activity, 2));
                    dialog.show();
                    return null;
                }
            case 9:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    if (activity.isSplitScreen()) {
                        // Steps back one channel: in split screen through stepSplitChannel,
                        // otherwise with playChannelAt(currentIndex - 1, -1). Ids 14 and 16 change
                        // the index the same way but pass 0 as the second argument.
                        activity.stepSplitChannel(-1);
                    } else {
                        activity.playChannelAt(activity.currentIndex - 1, -1);
                    }
                    return null;
                }
            case 10:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    // The same amount goes to showSeekFeedback, so the shown offset matches the
                    // seek. Id 12 is the forward counterpart.
                    activity.seekBy(-10000L);
                    activity.showSeekFeedback(-10000L);
                    return null;
                }
            case 11:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    activity.togglePlayPause();
                    return null;
                }
            case 12:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    activity.seekBy(10000L);
                    activity.showSeekFeedback(10000L);
                    return null;
                }
            case 13:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    if (activity.isSplitScreen()) {
                        activity.stepSplitChannel(1);
                    } else {
                        // Forward counterpart of id 9, passing +1 in both paths.
                        activity.playChannelAt(activity.currentIndex + 1, 1);
                    }
                    return null;
                }
            case 14:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    activity.playChannelAt(activity.currentIndex - 1, 0);
                    return null;
                }
            case 15:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    // Resets the error and retry state before playback restarts, so the next
                    // failure starts from a zero retryCount. setVisibility(8) is View.GONE, which
                    // hides the error panel without keeping its space.
                    activity.retryCount = 0;
                    activity.errorShown = false;
                    activity.retryScheduled = false;
                    View view = activity.errorPanel;
                    if (view == null) {
                        Checks.throwUninitialized("errorPanel");
                        throw null;
                    }
                    view.setVisibility(8);
                    activity.startPlayback();
                    activity.showControls(true);
                    return null;
                }
            case 16:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    activity.playChannelAt(activity.currentIndex + 1, 0);
                    return null;
                }
            case 17:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    // Reads the font name from the FlutterSharedPreferences file, whose keys carry
                    // the flutter. prefix. A missing key and a null value both yield lumen.
                    String string = activity.getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter.lumen_font", "lumen");
                    return string == null ? "lumen" : string;
                }
            case 18:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    activity.finish();
                    return null;
                }
            case 19:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    return activity.buildPane(false);
                }
            default:
                {
                    Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    // Any id not matched above, including negative ones or ids past 19, builds the
                    // pane with true.
                    return activity.buildPane(true);
                }
        }
    }
}
