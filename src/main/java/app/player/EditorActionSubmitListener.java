/*
 * Submits the dialog's text when the keyboard's done action or the Enter key fires. The text goes
 * to MainActivity.deliverTextInput, and then the dialog is dismissed.
 */
package app.player;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.gotoiptv.gotoplayer.MainActivity;
import java.util.concurrent.atomic.AtomicBoolean;
import callback.UrlCallback;

public final class EditorActionSubmitListener implements TextView.OnEditorActionListener {
    public final EditText input;
    public final AlertDialog dialog;
    public final AtomicBoolean connection;
    public final UrlCallback callback;

    public EditorActionSubmitListener(EditText editText, AlertDialog alertDialog, AtomicBoolean connection, UrlCallback callback) {
        this.input = editText;
        this.dialog = alertDialog;
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        EditText editText = this.input;
        AlertDialog alertDialog = this.dialog;
        AtomicBoolean connection = this.connection;
        UrlCallback callback = this.callback;
        // IME action "done" (6) or Enter (66) key down (0)
        boolean submit = actionId == 6 || (keyEvent != null && keyEvent.getKeyCode() == 66 && keyEvent.getAction() == 0);
        if (submit) {
            MainActivity.deliverTextInput(connection, callback, editText.getText().toString());
            alertDialog.dismiss();
        }
        // Returning false for other actions and keys leaves them to default handling.
        return submit;
    }
}
