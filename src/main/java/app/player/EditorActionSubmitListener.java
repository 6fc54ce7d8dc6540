package app.player;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.gotoiptv.gotoplayer.MainActivity;

public final class EditorActionSubmitListener implements TextView.OnEditorActionListener {
    public final EditText input;
    public final AlertDialog dialog;
    public final C2.n_2 connection;
    public final O1.b_2 callback;

    public EditorActionSubmitListener(EditText editText, AlertDialog alertDialog, C2.n_2 connection, O1.b_2 callback) {
        this.input = editText;
        this.dialog = alertDialog;
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        EditText editText = this.input;
        AlertDialog alertDialog = this.dialog;
        C2.n_2 connection = this.connection;
        O1.b_2 callback = this.callback;
        // IME action "done" (6) or Enter (66) key down (0)
        boolean submit = actionId == 6 || (keyEvent != null && keyEvent.getKeyCode() == 66 && keyEvent.getAction() == 0);
        // Only key-down counts, so one Enter press submits once.
        if (submit) {
            MainActivity.deliverTextInput(connection, callback, editText.getText().toString());
            alertDialog.dismiss();
        }
        // True consumes the event; false leaves it to default handling.
        return submit;
    }
}
