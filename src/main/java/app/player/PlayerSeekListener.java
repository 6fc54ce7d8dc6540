/*
 * Seek-bar listener that seeks the activity's player as the user drags. It pauses the periodic
 * progress updates for the length of a touch, so those updates do not move the bar meanwhile.
 * Progress values go straight to seekTo and formatTime, so the bar's range must use the same units
 * as the player position.
 */
package app.player;

import android.widget.SeekBar;
import android.widget.TextView;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import app.media.PlaybackController;
import app.util.Checks;

public final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final Media3PlayerActivity activity;

    public final SeekBar seekBar;

    public PlayerSeekListener(Media3PlayerActivity activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Checks.checkParameter(seekBar, "seekBar");
        // Changes set from code, such as progress updates, are ignored, so they never trigger
        // seeks.
        if (fromUser) {
            Media3PlayerActivity a = this.activity;
            // Either seekLocked or a null player suppresses both the seek and the label update.
            if (!a.seekLocked) {
                PlaybackController p = a.player;
                if (p != null) {
                    p.seekTo(progress, 5);
                    TextView textView = a.positionText;
                    if (textView == null) {
                        Checks.throwUninitialized("positionText");
                        throw null;
                    }
                    textView.setText(Media3PlayerActivity.formatTime((long) progress));
                    // The controls are shown again after each seek step.
                    a.showControls(false);
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Checks.checkParameter(seekBar, "seekBar");
        // Stop the progress updates while the user drags the seek bar.
        this.activity.handler.removeCallbacks(this.activity.progressUpdater);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Checks.checkParameter(seekBar, "seekBar");
        Media3PlayerActivity a = this.activity;
        // Updates restart when the touch ends, pairing with the removal in onStartTrackingTouch.
        a.startProgressUpdates();
    }
}
