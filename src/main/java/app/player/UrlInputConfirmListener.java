package app.player;

import android.content.DialogInterface;
import android.widget.EditText;

import com.gotoiptv.gotoplayer.MainActivity;

public final class UrlInputConfirmListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final C2.n_2 connection;
    public final O1.b_2 callback;

    public UrlInputConfirmListener(EditText editText, C2.n_2 connection, O1.b_2 callback) {
        this.input = editText;
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        EditText editText = this.input;
        C2.n_2 connection = this.connection;
        O1.b_2 callback = this.callback;
        // Passes the typed text, which may be empty but is never null; the cancel and dismiss
        // listeners pass null instead.
        MainActivity.deliverTextInput(connection, callback, editText.getText().toString());
    }
}
