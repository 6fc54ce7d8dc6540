/*
 * Once the text-input dialog is shown, sets the soft input mode of its window, focuses the
 * EditText and queues a DialogFocusTask for it.
 */
package app.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.EditText;

import com.gotoiptv.gotoplayer.MainActivity;
import tasks.DialogFocusTask;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final MainActivity activity;

    public DialogShowListener(AlertDialog alertDialog, EditText editText, MainActivity mainActivity) {
        this.dialog = alertDialog;
        this.input = editText;
        this.activity = mainActivity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        EditText editText = this.input;
        MainActivity mainActivity = this.activity;
        Window window = alertDialog.getWindow();
        // getWindow() can return null, in which case the input mode is left unchanged.
        if (window != null) {
            window.setSoftInputMode(21);
        }
        editText.requestFocus();
        // The task is posted rather than run directly, so it executes after this show callback
        // returns.
        editText.post(new DialogFocusTask(6, mainActivity, editText));
    }
}
