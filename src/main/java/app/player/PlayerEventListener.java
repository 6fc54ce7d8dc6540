/*
 * Main player listener that turns engine events into changes of activity state. Errors go to
 * failure or failover handling. Loading and first-frame events refresh the progress anchor that
 * the stall watchdog measures from. Playback-state changes drive the buffering status, hiding of
 * the error panel, live failure reporting and advancing through the source list. Every callback
 * works on the shared fields of the activity it was built with.
 */
package app.player;

import app.media.PlayerEngine;
import app.media.PlayerError;
import app.media.PlayerListener;
import app.media.CurrentTracks;
import app.util.Checks;
import app.util.Lists;

import android.os.SystemClock;
import android.view.View;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import java.util.List;

public final class PlayerEventListener implements PlayerListener {
    public final Media3PlayerActivity activity;

    public PlayerEventListener(Media3PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlayerError(PlayerError error) {
        Checks.checkParameter(error, "error");
        Media3PlayerActivity a = this.activity;
        // Errors that arrive while suspended are dropped entirely.
        if (a.suspended) {
            return;
        }
        // A missing status, or any code other than 429, takes the ordinary failure path with the
        // described error.
        Integer httpStatus = Media3PlayerActivity.httpStatusOf(error);
        if (httpStatus == null || httpStatus.intValue() != 429) {
            Media3PlayerActivity.handleFailure(a, Media3PlayerActivity.describeError(error));
            return;
        }
        // HTTP 429 goes through the failover path instead.
        a.failOver(Media3PlayerActivity.describeError(error), false);
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
        Media3PlayerActivity a = this.activity;
        // State is refreshed before any branch, including the suspended one.
        a.refreshState();
        if (a.suspended && isLoading) {
            // Loading that starts while suspended is held back instead of anchoring progress.
            a.holdPlayback();
            return;
        }
        if (isLoading) {
            // Re-anchor the stall detection to the current position.
            long uptimeMs = SystemClock.elapsedRealtime();
            PlayerEngine player = a.player;
            if (player == null) {
                Checks.throwUninitialized("player");
                throw null;
            }
            long positionMs = player.getCurrentPosition();
            if (positionMs < 0) {
                positionMs = 0;
            }
            // Re-anchoring gives the watchdog's 20 s live-stall window a fresh start each time
            // loading begins.
            a.progressAnchored = true;
            a.anchorTimeMs = uptimeMs;
            a.anchorPositionMs = positionMs;
            a.startProgressUpdates();
            return;
        }
        // When loading stops, the progress updater is taken off the handler; startProgressUpdates
        // puts it back.
        a.handler.removeCallbacks(a.progressUpdater);
    }

    @Override
    public final void onTracksChanged(CurrentTracks tracks) {
        Checks.checkParameter(tracks, "tracks");
        Media3PlayerActivity a = this.activity;
        a.applyTracks(tracks);
    }

    @Override
    public final void onRenderedFirstFrame() {
        Media3PlayerActivity a = this.activity;
        // Setting this flag disarms the watchdog's 15 s no-frame check.
        a.firstFrameRendered = true;
        a.updateLayout();
        long nowMs = SystemClock.elapsedRealtime();
        PlayerEngine p = a.player;
        if (p == null) {
            Checks.throwUninitialized("player");
            throw null;
        }
        long positionMs = p.getCurrentPosition();
        if (positionMs < 0) {
            positionMs = 0L;
        }
        a.progressAnchored = true;
        a.anchorTimeMs = nowMs;
        a.anchorPositionMs = positionMs;
        // A frame on screen counts as a successful start, so the retry count and error flags are
        // reset and the error panel is hidden (8 is View.GONE).
        a.retryCount = 0;
        a.errorShown = false;
        a.retryScheduled = false;
        View view = a.errorPanel;
        if (view == null) {
            Checks.throwUninitialized("errorPanel");
            throw null;
        }
        view.setVisibility(8);
        a.hideStatus();
        // Focus the player only when none of these views already holds focus.
        View channelListView = a.channelListView;
        // A null view counts as not holding focus.
        if (channelListView == null || !channelListView.hasFocus()) {
            View controlsFocus = a.controlsView;
            if (controlsFocus == null || !controlsFocus.hasFocus()) {
                View playPause = a.playPauseButton;
                if (playPause == null || !playPause.hasFocus()) {
                    a.focusPlayer(true);
                    return;
                }
            }
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playerState) {
        Media3PlayerActivity a = this.activity;
        a.refreshState();
        if (a.suspended) {
            return;
        }
        // Only states 2, 3 and 4 are handled; any other state just refreshes.
        if (playerState != 2) {
            if (playerState != 3) {
                if (playerState != 4) {
                    return;
                }
                // A live stream that ends is reported through handleFailure instead of being
                // treated as a normal end.
                if (a.isLive) {
                    Media3PlayerActivity.handleFailure(a, "The live feed ended. Reconnecting…");
                    return;
                }
                List list = a.sourceUrls;
                // A non-live stream that ends plays the next index in sourceUrls, with 0 as the
                // second argument, while currentIndex is below Lists.lastIndex; otherwise nothing
                // happens.
                if (a.currentIndex < Lists.lastIndex(list)) {
                    a.playSource(a.currentIndex + 1, 0);
                    return;
                }
                return;
            }
            // State 3 clears the error flag and hides both the error panel and the status.
            a.errorShown = false;
            View view = a.errorPanel;
            if (view == null) {
                Checks.throwUninitialized("errorPanel");
                throw null;
            }
            view.setVisibility(8);
            a.hideStatus();
            return;
        }
        // State 2 shows a buffering status, worded differently for live streams.
        a.showStatus(a.isLive ? "Building live buffer…" : "Buffering…");
    }
}
