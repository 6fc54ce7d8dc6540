/*
 * Dismiss handler picked by kind: kind 0 sends a null URL to MainActivity.submitUrl, and any other
 * kind treats the arguments as a Media3PlayerActivity and a TextView and restores the player
 * screen after a dialog closes.
 */
package app.player;

import android.content.DialogInterface;
import android.widget.TextView;

import com.gotoiptv.gotoplayer.MainActivity;
import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import callback.UrlCallback;
import tasks.ViewStepTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
    public final Object firstArg;
    public final int kind;
    public final Object secondArg;

    public PlayerDismissListener(int kind, Object firstArg, Object secondArg) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int kind = this.kind;
        Object first = this.firstArg;
        Object second = this.secondArg;
        switch (kind) {
            case 0: {
                MainActivity.submitUrl((AtomicBoolean)first, (UrlCallback)second, null);
                return;
            }
            default: {
                Media3PlayerActivity activity = (Media3PlayerActivity)first;
                TextView view = (TextView)second;
                // Dialog state is cleared and the scrim removed first; the TextView step is
                // posted, so it runs on a later pass of the UI thread's message loop, after this
                // callback returns.
                Media3PlayerActivity.clearDialogState(activity);
                activity.updateOverlayScrim(false);
                view.post(new ViewStepTask(4, view));
            }
        }
    }
}
