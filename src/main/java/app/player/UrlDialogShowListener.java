/*
 * Runs once the URL dialog is on screen: sets the window's soft-input mode, gives the text field
 * focus, then posts a DialogFocusTask for more focus work.
 */
package app.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.EditText;

import com.gotoiptv.gotoplayer.MainActivity;

import tasks.DialogFocusTask;

public final class UrlDialogShowListener implements DialogInterface.OnShowListener {
    public UrlDialogShowListener(AlertDialog dialog, EditText input, MainActivity activity) {
        this.dialog = dialog;
        this.input = input;
        this.activity = activity;
    }

    public final MainActivity activity;
    public final AlertDialog dialog;
    public final EditText input;

    @Override
    public final void onShow(DialogInterface shownDialog) {
        Window window = this.dialog.getWindow();
        // getWindow can be null, so the soft-input mode is only set when a window exists.
        if (window != null) {
            window.setSoftInputMode(21);
        }
        this.input.requestFocus();
        // Posting defers the task until after onShow returns and the focus request above has been
        // made.
        this.input.post(new DialogFocusTask(6, this.activity, this.input));
    }
}
