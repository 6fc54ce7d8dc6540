/*
 * Handles dismissal for two kinds of dialog, chosen by mode, with target and view cast differently
 * for each mode.
 */
package app.player;

import android.content.DialogInterface;
import android.widget.TextView;

import com.gotoiptv.gotoplayer.MainActivity;
import com.gotoiptv.gotoplayer.Media3PlayerActivity;
import java.util.concurrent.atomic.AtomicBoolean;
import callback.UrlCallback;
import tasks.ViewStepTask;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Object target;
    public final Object view;

    @Override
    public final void onDismiss(DialogInterface it) {
        switch (mode) {
            // Mode 0: target is the input's AtomicBoolean and view is the UrlCallback, so
            // dismissal delivers a null answer.
            case 0:
                AtomicBoolean request = (AtomicBoolean) target;
                MainActivity.deliverTextInput(request, (UrlCallback) view, null);
                return;
            // Any other mode: target is the player activity and view is a TextView. The activity's
            // close hook runs before its dialog-open flag is cleared. Then a ViewStepTask with
            // step 4 is posted to the TextView so that it runs on a later pass of the UI queue.
            default:
                Media3PlayerActivity media3PlayerActivity = (Media3PlayerActivity) target;
                TextView textView = (TextView) view;
                Media3PlayerActivity.onDialogClosed(media3PlayerActivity);
                media3PlayerActivity.setDialogOpen(false);
                textView.post(new ViewStepTask(4, textView));
                return;
        }
    }

    public DialogDismissListener(int mode, Object target, Object view) {
        this.mode = mode;
        this.target = target;
        this.view = view;
    }
}
