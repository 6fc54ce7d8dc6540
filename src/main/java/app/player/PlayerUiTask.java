/*
 * Runnable that carries out one small UI step on a Media3PlayerActivity, picked by kind: focusing
 * a button, hiding a bar or the controls, finishing the activity, fading seek feedback, or showing
 * the buffering badge. Kind 13 chains into kind 4 as its animation end action. Any kind outside 0
 * to 13 falls through to the buffering-badge check.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;
import app.media.PlayerEngine;

public final class PlayerUiTask implements Runnable {
    public final int kind;
    public final Media3PlayerActivity activity;

    public PlayerUiTask(Media3PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Media3PlayerActivity activity = this.activity;
        switch (kind) {
            case 0: {
                View view = activity.playPauseButton;
                view.requestFocus();
                return;
            }
            case 1: {
                // Kinds 1 to 3 do nothing while controls are pinned, so a hide that runs during
                // pinning leaves the bar visible.
                if (activity.controlsPinned) return;
                View view = activity.titleBar;
                view.setVisibility(8);
                return;
            }
            case 2: {
                if (activity.controlsPinned) return;
                View view = activity.controlsBar;
                view.setVisibility(8);
                return;
            }
            case 3: {
                if (activity.controlsPinned) return;
                View view = activity.centerTransport;
                view.setVisibility(8);
                return;
            }
            case 4: {
                View view = activity.seekFeedback;
                view.setVisibility(8);
                return;
            }
            case 5: {
                // The armed flag is cleared even when playback is paused and the controls then
                // stay visible.
                activity.autoHideArmed = false;
                if (activity.isPaused) return;
                activity.hideControls();
                return;
            }
            case 6: {
                // Same steps as kind 5.
                activity.autoHideArmed = false;
                if (activity.isPaused) return;
                activity.hideControls();
                return;
            }
            case 7: {
                activity.applyControlsState(false);
                return;
            }
            case 8: {
                activity.exitRequested = true;
                // setResult must come before finish for result 21 to reach the calling activity.
                activity.setResult(21);
                activity.finish();
                return;
            }
            case 9: {
                View view = activity.playlistButton;
                view.requestFocus();
                return;
            }
            case 10: {
                View view = activity.splitButton;
                view.requestFocus();
                return;
            }
            case 11: {
                View view = activity.moreButton;
                view.requestFocus();
                return;
            }
            case 12: {
                View view = activity.subtitleButton;
                view.requestFocus();
                return;
            }
            case 13: {
                View view = activity.seekFeedback;
                if (view == null) return;
                // Fades the feedback view to transparent over 140 ms, then a kind-4 task hides it;
                // its alpha stays at 0 afterwards.
                view.animate().alpha(0.0f).setDuration(140L).withEndAction(new PlayerUiTask(activity, 4)).start();
                return;
            }
        }
        // Shows the buffering badge while the player reports the buffering state (2).
        View badge = activity.bufferingBadge;
        // Each guard returns without a change, so the badge appears only if, when the task runs,
        // the badge exists, the user is not seeking, playback is not paused, a player exists and
        // it is still buffering.
        if (badge == null) return;
        if (activity.isSeeking) return;
        if (activity.isPaused) return;
        PlayerEngine player = activity.player;
        if (player == null) return;
        if (player.getPlaybackState() != 2) return;
        TextView badgeText = activity.bufferingBadge;
        badgeText.setText(activity.bufferingText);
        View badgeView = activity.bufferingBadge;
        // Alpha is set back to 1 so the badge is visible even after an earlier fade to
        // transparent.
        badgeView.setAlpha(1.0f);
        View shownBadge = activity.bufferingBadge;
        shownBadge.setVisibility(0);
    }
}
