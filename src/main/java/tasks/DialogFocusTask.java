/*
 * Holds a kind code and two untyped arguments that are checked only when run: for kind 6 it casts
 * them and asks the input method service to show the keyboard.
 */
package tasks;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A focus step posted by a dialog. Kind 6: first is an Activity, second an EditText; shows the
 * soft keyboard for that field.
 */
public final class DialogFocusTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogFocusTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        // The constructor accepts any kind, so an unsupported kind fails only here, when the task
        // runs.
        if (kind != 6) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        // Arguments of the wrong type cause a ClassCastException at this point.
        Activity activity = (Activity) first;
        EditText field = (EditText) second;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the service is null, the keyboard stays hidden and no error is raised.
        if (imm != null) {
            imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
