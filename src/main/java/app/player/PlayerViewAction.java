/*
 * Runnable that performs one player-screen UI step on a Media3PlayerActivity, chosen by an action
 * number fixed at construction. The steps move focus to a control button, hide bars, retry or exit
 * playback, or show and fade feedback views. Action 14 fades the seek feedback and then chains a
 * new instance with action 5. Any number outside 0 to 14 falls to the buffering-badge case.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;
import app.media.PlayerEngine;

public final class PlayerViewAction implements Runnable {
    public final int action;
    public final Media3PlayerActivity activity;

    public PlayerViewAction(Media3PlayerActivity media3PlayerActivity, int action) {
        this.action = action;
        this.activity = media3PlayerActivity;
    }

    @Override
    public final void run() {
        // Action 14 is handled before the switch; if there is no seekFeedback view it does
        // nothing.
        if (this.action == 14) {
            Media3PlayerActivity media3PlayerActivity = this.activity;
            View view = media3PlayerActivity.seekFeedback;
            if (view != null) {
                // The 140 ms fade ends by running action 5, so the view fades to transparent first
                // and its visibility changes only afterwards.
                view.animate().alpha(0.0f).setDuration(140L).withEndAction(new PlayerViewAction(media3PlayerActivity, 5)).start();
                return;
            }
            return;
        }
        switch (this.action) {
            case 0: {
                View playPauseButton = this.activity.playPauseButton;
                playPauseButton.requestFocus();
                return;
            }
            case 1: {
                this.activity.finish();
                return;
            }
            case 2: {
                Media3PlayerActivity activity = this.activity;
                // Cases 2 to 4 change the visibility of the title bar, controls bar and center
                // transport, but leave them untouched while controlsPinned is set.
                if (!activity.controlsPinned) {
                    View titleBar = activity.titleBar;
                    titleBar.setVisibility(8);
                }
                return;
            }
            case 3: {
                Media3PlayerActivity activity = this.activity;
                if (!activity.controlsPinned) {
                    View controlsBar = activity.controlsBar;
                    controlsBar.setVisibility(8);
                }
                return;
            }
            case 4: {
                Media3PlayerActivity activity = this.activity;
                if (!activity.controlsPinned) {
                    View centerTransport = activity.centerTransport;
                    centerTransport.setVisibility(8);
                }
                return;
            }
            case 5: {
                View seekFeedback = this.activity.seekFeedback;
                seekFeedback.setVisibility(8);
                return;
            }
            case 6: {
                Media3PlayerActivity activity = this.activity;
                // Cases 6 and 7 are identical. retryScheduled is cleared even when the activity
                // has been released, and playback is retried only if it has not.
                activity.retryScheduled = false;
                if (!activity.isReleased) {
                    activity.retryPlayback();
                }
                return;
            }
            case 7: {
                Media3PlayerActivity activity = this.activity;
                activity.retryScheduled = false;
                if (!activity.isReleased) {
                    activity.retryPlayback();
                }
                return;
            }
            case 8: {
                Media3PlayerActivity activity = this.activity;
                // exitRequested and the result code are set before finish(), so they are in place
                // when the activity closes.
                activity.exitRequested = true;
                activity.setResult(21);
                activity.finish();
                return;
            }
            case 9: {
                View playlistButton = this.activity.playlistButton;
                playlistButton.requestFocus();
                return;
            }
            case 10: {
                View splitButton = this.activity.splitButton;
                splitButton.requestFocus();
                return;
            }
            case 11: {
                View moreButton = this.activity.moreButton;
                moreButton.requestFocus();
                return;
            }
            case 12: {
                this.activity.setControlsVisible(false);
                return;
            }
            case 13: {
                View subtitleButton = this.activity.subtitleButton;
                subtitleButton.requestFocus();
                return;
            }
            default: {
                Media3PlayerActivity activity = this.activity;
                // The badge is shown only if it exists, no seek is in progress, the activity is
                // not released and the player still reports buffering. Buffering that ended before
                // this runnable executes therefore shows nothing.
                if (activity.bufferingBadge != null && !activity.isSeeking && !activity.isReleased) {
                    PlayerEngine player = activity.player;
                    // playback state 2 is buffering
                    if (player != null && player.getPlaybackState() == 2) {
                        TextView textView = activity.bufferingBadge;
                        textView.setText(activity.bufferingText);
                        View badgeView = activity.bufferingBadge;
                        // Alpha is reset to 1 so the badge is fully opaque, whatever alpha it had
                        // before.
                        badgeView.setAlpha(1.0f);
                        View shownBadge = activity.bufferingBadge;
                        shownBadge.setVisibility(0);
                    }
                }
                return;
            }
        }
    }
}
