/*
 * When a player dialog is dismissed, calls showControls(false) and posts a PlayerUiTask to the
 * button that opened the dialog. Kind 0 uses the playlist button with task 9, kind 1 the subtitle
 * button with task 12, kind 2 the more button with task 11, and any other kind the split button
 * with task 10.
 */
package app.player;

import android.content.DialogInterface;
import android.view.View;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

/**
 * When a player dialog closes, shows the controls again and returns focus to the
 * button that opened the dialog.
 */
public final class DialogDismissFocusListener implements DialogInterface.OnDismissListener {

	public final int kind;
	public final Media3PlayerActivity activity;

	public DialogDismissFocusListener(Media3PlayerActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		Media3PlayerActivity activity = this.activity;
		switch (this.kind) {
			case 0: {
				activity.showControls(false);
				View button = activity.playlistButton;
				// Posting queues the task on the button's message queue, so it runs after this
				// dismiss callback returns.
				button.post(new PlayerUiTask(activity, 9));
				return;
			}
			case 1: {
				// Only the subtitle dialog calls the static onSubtitleDialogDismissed hook, and it
				// does so before the controls are shown.
				Media3PlayerActivity.onSubtitleDialogDismissed(activity);
				activity.showControls(false);
				View button = activity.subtitleButton;
				button.post(new PlayerUiTask(activity, 12));
				return;
			}
			case 2: {
				activity.showControls(false);
				View button = activity.moreButton;
				button.post(new PlayerUiTask(activity, 11));
				return;
			}
			default: {
				activity.showControls(false);
				View button = activity.splitButton;
				button.post(new PlayerUiTask(activity, 10));
			}
		}
	}
}
