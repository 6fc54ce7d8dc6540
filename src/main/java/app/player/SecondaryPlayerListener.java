/*
 * Listener for a second player. It translates that player's errors and state changes into messages
 * and status-view updates on the activity. Every callback first checks hasSecondary, so events
 * arriving when no second stream is active are ignored. Errors and state changes are also ignored
 * while suspended. Failures are passed to handleSecondaryFailure with a message picked from the
 * error.
 */
package app.player;

import app.media.PlayerEngine;
import app.media.PlayerError;
import app.media.PlayerListener;

import android.view.View;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import app.util.Checks;
import app.util.Strings;

public final class SecondaryPlayerListener implements PlayerListener {
    /**
     * Only the ready-state branch queries this player directly; the other callbacks rely on the
     * activity's own state.
     */
    public final PlayerEngine secondaryPlayer;
    public final Media3PlayerActivity activity;

    public SecondaryPlayerListener(PlayerEngine secondaryPlayer, Media3PlayerActivity activity) {
        this.activity = activity;
        this.secondaryPlayer = secondaryPlayer;
    }

    @Override
    public final void onPlayerError(PlayerError error) {
        Checks.checkParameter(error, "error");
        Media3PlayerActivity a = this.activity;
        if (a.hasSecondary()) {
            if (a.suspended) {
                return;
            }
            Integer status = Media3PlayerActivity.httpStatusOf(error);
            String message = "The second stream could not be opened.";
            // The message is chosen by first match: 401 or 403, then 429, then an error code name
            // containing DECOD. Anything else, including a null status with another code name,
            // keeps the generic message.
            if (status != null && (status.intValue() == 401 || status.intValue() == 403)) {
                message = "The provider rejected the second connection.";
            } else if (status != null && status.intValue() == 429) {
                message = "The provider allows fewer simultaneous streams.";
            } else if (Strings.contains(error.getErrorCodeName(), "DECOD", true)) {
                message = "This TV could not decode two streams at once.";
            }
            Media3PlayerActivity.handleSecondaryFailure(a, message);
        }
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
        // The start of loading hides the connecting status; the end of loading changes nothing.
        if (!isLoading) return;
        Media3PlayerActivity a = this.activity;
        if (!a.hasSecondary()) return;
        View view = a.secondaryStatus;
        if (view == null) {
            Checks.throwUninitialized("secondaryStatus");
            throw null;
        }
        view.setVisibility(8);
        a.updateLayout();
    }

    @Override
    public final void onRenderedFirstFrame() {
        Media3PlayerActivity a = this.activity;
        if (!a.hasSecondary()) return;
        View view = a.secondaryStatus;
        if (view == null) {
            Checks.throwUninitialized("secondaryStatus");
            throw null;
        }
        view.setVisibility(8);
        a.updateLayout();
    }

    @Override
    public final void onPlaybackStateChanged(int playerState) {
        Media3PlayerActivity a = this.activity;
        if (!a.hasSecondary()) return;
        if (a.suspended) return;
        // State 2 shows a connecting status, and state 3 hides it only once the second player is
        // actually playing.
        if (playerState == 2) {
            a.showSecondaryStatus("Connecting second stream…");
        } else if (playerState == 3) {
            if (this.secondaryPlayer.isPlaying()) {
                View view = a.secondaryStatus;
                if (view == null) {
                    Checks.throwUninitialized("secondaryStatus");
                    throw null;
                }
                view.setVisibility(8);
            }
        } else if (playerState == 4) {
            // State 4 is reported as the second live feed ending.
            Media3PlayerActivity.handleSecondaryFailure(a, "The second live feed ended.");
        }
    }
}
