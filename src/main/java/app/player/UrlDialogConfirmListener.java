/*
 * Positive-button handler for the URL dialog that passes the field's text, the request flag and
 * the callback to MainActivity.submitUrl.
 */
package app.player;

import android.content.DialogInterface;
import android.widget.EditText;

import com.gotoiptv.gotoplayer.MainActivity;

import callback.UrlCallback;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UrlDialogConfirmListener implements DialogInterface.OnClickListener {
    public UrlDialogConfirmListener(EditText urlInput, AtomicBoolean request, UrlCallback callback) {
        this.urlInput = urlInput;
        this.request = request;
        this.callback = callback;
    }

    public final EditText urlInput;
    public final UrlCallback callback;
    public final AtomicBoolean request;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The text is read at click time, not at construction, so every edit made while the dialog
        // was open is included; an empty field yields an empty string, not null.
        MainActivity.submitUrl(this.request, this.callback, this.urlInput.getText().toString());
    }
}
