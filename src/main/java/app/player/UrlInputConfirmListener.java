/*
 * When the dialog button this listener is attached to is clicked, delivers the EditText's current
 * text to MainActivity.deliverTextInput together with the stored AtomicBoolean and UrlCallback.
 */
package app.player;

import android.content.DialogInterface;
import android.widget.EditText;

import com.gotoiptv.gotoplayer.MainActivity;
import java.util.concurrent.atomic.AtomicBoolean;
import callback.UrlCallback;

public final class UrlInputConfirmListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final AtomicBoolean connection;
    public final UrlCallback callback;

    public UrlInputConfirmListener(EditText editText, AtomicBoolean connection, UrlCallback callback) {
        this.input = editText;
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        EditText editText = this.input;
        AtomicBoolean connection = this.connection;
        UrlCallback callback = this.callback;
        // The text is read at click time, so it reflects the last edit. Unlike the editor-action
        // listener, no dismiss call is made here.
        MainActivity.deliverTextInput(connection, callback, editText.getText().toString());
    }
}
