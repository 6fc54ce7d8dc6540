/*
 * Cancel handler for the URL dialog: when the dialog is cancelled, for example by the back key, it
 * reports a null URL through MainActivity.submitUrl with the stored request flag and callback.
 */
package app.player;

import android.content.DialogInterface;

import com.gotoiptv.gotoplayer.MainActivity;

import callback.UrlCallback;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UrlDialogCancelListener implements DialogInterface.OnCancelListener {
    public UrlDialogCancelListener(AtomicBoolean request, UrlCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public final UrlCallback callback;
    public final AtomicBoolean request;

    @Override
    public final void onCancel(DialogInterface dialog) {
        MainActivity.submitUrl(this.request, this.callback, null);
    }
}
