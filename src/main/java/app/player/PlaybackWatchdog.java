/*
 * Self-rescheduling runnable that runs one of three checks on the player activity's handler,
 * chosen by kind. Kind 0 refreshes progress every 500 ms. Kind 1 waits until the pending network
 * equals the current one and then rebuilds playback, with reconnects at least three seconds apart.
 * Any other kind polls every two seconds for start-up, first-frame and live-stall timeouts and
 * reports them through handleFailure. All kinds read and write the activity's fields directly and
 * post themselves back to its handler.
 */
package app.player;

import android.os.Handler;
import android.os.SystemClock;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import app.media.PlaybackController;
import app.media.PlayerEngine;
import app.util.Checks;

public final class PlaybackWatchdog implements Runnable {

    public final int kind;

    public final Media3PlayerActivity activity;

    public PlaybackWatchdog(Media3PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int k = this.kind;
        Media3PlayerActivity a = this.activity;
        switch (k) {
            case 0: {
                a.updateProgress();
                // Reposts itself, so updates continue until something removes this runnable from
                // the handler.
                a.handler.postDelayed(this, 500L);
                return;
            }
            case 1: {
                Handler handler = a.handler;
                PlayerEngine playbackController = a.player;
                if (playbackController == null) {
                    return;
                }
                // Stops without reposting when suspended, when the player is not meant to play, or
                // when the pending network is absent or no longer the current one; nothing in this
                // branch posts it again in those cases.
                if (a.suspended || !playbackController.getPlayWhenReady() || a.pendingNetwork == null
                        || !a.pendingNetwork.equals(a.currentNetwork)) {
                    return;
                }
                // Reconnect after a network change, at most once every three seconds.
                long nowMs = SystemClock.elapsedRealtime();
                // Example: a last switch at 10,000 ms and now at 11,200 ms gives 3000 - 1200 =
                // 1800, so the check runs again in 1.8 s.
                long waitMs = 3000L - (nowMs - a.lastNetworkSwitchMs);
                if (waitMs > 0) {
                    handler.postDelayed(this, waitMs);
                    return;
                }
                // Clears the pending network and the retry and error flags before reconnecting, so
                // the new attempt starts from a zero retry count.
                a.pendingNetwork = null;
                a.lastNetworkSwitchMs = nowMs;
                a.retryCount = 0;
                a.errorShown = false;
                a.retryScheduled = false;
                a.reconnect();
                if (a.hasSecondary()) { a.reconnectSecondary(false); }
                handler.post(a.refreshRunnable);
                handler.post(a.resumeRunnable);
                return;
            }
            default:
                // Startup, first-frame and stall checks.
                if (a.player == null || a.suspended || a.errorShown || a.retryScheduled) break;
                long uptimeMs = SystemClock.elapsedRealtime();
                PlayerEngine player = a.player;
                if (player == null) {
                    Checks.throwUninitialized("player");
                    throw null;
                }
                long positionMs = player.getCurrentPosition();
                // Negative positions count as 0, so the anchor comparison below starts from zero.
                if (positionMs < 0) {
                    positionMs = 0;
                }
                PlaybackController playbackController2 = a.player;
                if (playbackController2 == null) {
                    Checks.throwUninitialized("player");
                    throw null;
                }
                // The anchor only moves forward while playing. Example: a position of 5,000 after
                // an anchor of 4,000 updates both the anchor time and the anchor position, and the
                // live-stall check measures from that time.
                if (playbackController2.isPlaying() && positionMs > a.anchorPositionMs) {
                    a.progressAnchored = true;
                    a.anchorTimeMs = uptimeMs;
                    a.anchorPositionMs = positionMs;
                }
                PlaybackController playbackController3 = a.player;
                if (playbackController3 == null) {
                    Checks.throwUninitialized("player");
                    throw null;
                }
                // Playing for 15 s since start with no rendered frame pauses playback and reports
                // a rendering failure; a startTimeMs of 0 skips this check.
                if (playbackController3.isPlaying() && !a.firstFrameRendered
                        && (a.startTimeMs > 0L) && (uptimeMs - a.startTimeMs >= 15000L)) {
                    PlayerEngine player2 = a.player;
                    if (player2 == null) {
                        Checks.throwUninitialized("player");
                        throw null;
                    }
                    player2.setPlayWhenReady(false);
                    Media3PlayerActivity.handleFailure(a, "Video frames were not rendered on this TV.");
                } else if (!a.progressAnchored && a.startTimeMs > 0L && uptimeMs - a.startTimeMs >= 60000L) {
                    Media3PlayerActivity.handleFailure(a, "The provider took too long to start this stream.");
                } else if (a.isLive && a.progressAnchored) {
                    PlayerEngine player3 = a.player;
                    if (player3 == null) {
                        Checks.throwUninitialized("player");
                        throw null;
                    }
                    // For anchored live streams, state 2 (the state the main listener shows as
                    // buffering) lasting 20 s past the last anchor time counts as a stall.
                    if (player3.getPlaybackState() == 2 && uptimeMs - a.anchorTimeMs >= 20000L) {
                        Media3PlayerActivity.handleFailure(a, "The live stream stopped sending data.");
                    }
                }
                break;
        }
        // Kinds 0 and 1 return earlier, so only the timeout-check kind reaches this two-second
        // repost.
        a.handler.postDelayed(this, 2000L);
    }
}
