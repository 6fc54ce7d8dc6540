/*
 * Reports a cancelled text-input dialog as a null answer by passing the stored AtomicBoolean and
 * UrlCallback to MainActivity.deliverTextInput. Android calls onCancel for the back key or an
 * outside touch, not for button clicks.
 */
package app.player;

import android.content.DialogInterface;

import com.gotoiptv.gotoplayer.MainActivity;
import java.util.concurrent.atomic.AtomicBoolean;
import callback.UrlCallback;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final AtomicBoolean connection;
    public final UrlCallback callback;

    public DialogCancelListener(AtomicBoolean connection, UrlCallback callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface it) {
        AtomicBoolean connection = this.connection;
        MainActivity.deliverTextInput(connection, this.callback, null);
    }
}
