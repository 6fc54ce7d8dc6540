package app.player;

import android.content.DialogInterface;

import com.gotoiptv.gotoplayer.MainActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final C2.n_2 connection;
    public final O1.b_2 callback;

    public DialogCancelListener(C2.n_2 connection, O1.b_2 callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface it) {
        C2.n_2 connection = this.connection;
        // Null marks a cancel, the same value mode 0 of DialogDismissListener sends.
        MainActivity.deliverTextInput(connection, this.callback, null);
    }
}
