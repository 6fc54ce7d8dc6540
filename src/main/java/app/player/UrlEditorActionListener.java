/*
 * Keyboard action handler for the URL field: on the done action or an Enter key-down it submits
 * the typed text through MainActivity.submitUrl and closes the dialog, returning whether it
 * consumed the action.
 */
package app.player;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.gotoiptv.gotoplayer.MainActivity;

import callback.UrlCallback;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UrlEditorActionListener implements TextView.OnEditorActionListener {
    public final UrlCallback callback;
    public final AlertDialog dialog;
    public final AtomicBoolean request;
    public final EditText urlInput;

    public UrlEditorActionListener(EditText urlInput, AlertDialog dialog, AtomicBoolean request, UrlCallback callback) {
        this.urlInput = urlInput;
        this.dialog = dialog;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // IME "done" action or an Enter key press submits the input.
        boolean handled = actionId == 6 || (event != null && event.getKeyCode() == 66 && event.getAction() == 0);
        // event is null for actions that do not come from a hardware key, so it is checked before
        // use; matching only key-down means one Enter press submits once, not once on press and
        // again on release.
        if (handled) {
            MainActivity.submitUrl(this.request, this.callback, this.urlInput.getText().toString());
            this.dialog.dismiss();
        }
        // Returning false for every other action leaves it to the field's default handling.
        return handled;
    }
}
