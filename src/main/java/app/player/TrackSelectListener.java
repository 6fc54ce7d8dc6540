/*
 * Handles a click in a selection dialog in one of three modes chosen at construction, with choices
 * and player cast differently for each mode. The modes deliver a null text answer, pick a channel
 * for the active pane, or pick one for the second screen. In the channel modes, choices maps each
 * dialog row to a channel index.
 */
package app.player;

import android.content.DialogInterface;
import android.widget.Toast;

import com.gotoiptv.gotoplayer.MainActivity;
import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import callback.UrlCallback;

public final class TrackSelectListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object choices;
    public final Object player;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Media3PlayerActivity media3PlayerActivity;
        switch (mode) {
            case 0:
                MainActivity.deliverTextInput((AtomicBoolean) choices, (UrlCallback) player, null);
                return;
            case 1:
                List indices = (List) choices;
                media3PlayerActivity = (Media3PlayerActivity) player;
                dialog.dismiss();
                int intValue = ((Number) indices.get(which)).intValue();
                // Example in split screen with pane 0 active, current 3 and secondary 5: choosing
                // 5 shows the toast, choosing 3 does nothing, and choosing 7 calls playChannel(7,
                // 0). With pane 1 active, choosing 5 does nothing and any other index goes to the
                // second screen.
                if (!media3PlayerActivity.isSplitScreen() || media3PlayerActivity.activePane != 1) {
                    if (intValue != media3PlayerActivity.currentIndex) {
                        if (media3PlayerActivity.isSplitScreen() && intValue == media3PlayerActivity.secondaryIndex) {
                            Toast.makeText(media3PlayerActivity, "That channel is already on the second screen.", 0).show();
                            return;
                        } else {
                            media3PlayerActivity.playChannel(intValue, 0);
                            return;
                        }
                    }
                    return;
                }
                if (intValue != media3PlayerActivity.secondaryIndex) {
                    media3PlayerActivity.playOnSecondScreen(intValue);
                    return;
                }
                return;
            default:
                ArrayList secondIndices = (ArrayList) choices;
                media3PlayerActivity = (Media3PlayerActivity) player;
                // Mode 2 and above play the chosen index on the second screen without comparing it
                // to the current or secondary channel.
                dialog.dismiss();
                media3PlayerActivity.playOnSecondScreen(((Number) secondIndices.get(which)).intValue());
                return;
        }
    }

    public TrackSelectListener(int mode, Object choices, Object player) {
        this.mode = mode;
        this.choices = choices;
        this.player = player;
    }
}
