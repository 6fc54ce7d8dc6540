/*
 * Dialog click handler whose behaviour is picked by kind: kind 0 forwards to
 * MainActivity.submitUrl with a null URL, and any other kind reads a channel number from a list at
 * the clicked position and hands it to a Media3PlayerActivity. The two Object fields are cast
 * differently per kind, so whoever constructs it must pass the types that kind expects, or the
 * cast throws ClassCastException at click time.
 */
package app.player;

import android.content.DialogInterface;
import android.widget.Toast;

import com.gotoiptv.gotoplayer.MainActivity;
import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import callback.UrlCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChannelChoiceListener implements DialogInterface.OnClickListener {
    /**
     * 0 submits a null URL; 1 picks a channel with split-screen and duplicate checks; every other
     * value switches the primary channel with no checks.
     */
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;

    public ChannelChoiceListener(int kind, Object firstArg, Object secondArg) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        Object second = this.secondArg;
        Object first = this.firstArg;
        switch (kind) {
            case 0: {
                MainActivity.submitUrl((AtomicBoolean)first, (UrlCallback)second, null);
                return;
            }
            case 1: {
                List channels = (List)first;
                Media3PlayerActivity activity = (Media3PlayerActivity)second;
                dialog.dismiss();
                // which is the clicked row, used as the list index, so the list order must match
                // the order of the dialog's items.
                int channel = ((Number)channels.get(which)).intValue();
                // The second screen has focus: change the channel shown there.
                if (activity.isSplitMode() && activity.activePane == 1) {
                    // Choosing the channel already on the second screen does nothing; any other
                    // choice goes to switchPrimaryChannel.
                    if (channel != activity.secondaryIndex) {
                        activity.switchPrimaryChannel(channel);
                        return;
                    }
                    return;
                }
                if (channel == activity.currentIndex) {
                    return;
                }
                // In split mode the primary pane will not take the channel already shown on the
                // second screen and shows a short toast instead.
                if (activity.isSplitMode() && channel == activity.secondaryIndex) {
                    Toast.makeText(activity, "That channel is already on the second screen.", 0).show();
                    return;
                }
                activity.startPrimaryPlayback(channel, 0);
                return;
            }
            default: {
                ArrayList channels = (ArrayList)first;
                Media3PlayerActivity activity = (Media3PlayerActivity)second;
                dialog.dismiss();
                // No duplicate or split-mode checks here: the chosen channel goes straight to
                // switchPrimaryChannel.
                activity.switchPrimaryChannel(((Number)channels.get(which)).intValue());
            }
        }
    }
}
