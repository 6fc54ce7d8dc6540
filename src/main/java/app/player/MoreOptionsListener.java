/*
 * Handles a click in the More dialog built by PlayerAction. Rows 0 and 1 store scaleModes[i] as
 * the resize mode and apply it. Any later row flips the current item's My List flag, refreshes the
 * info bar and shows a toast. Every click then dismisses the dialog.
 */
package app.player;

import android.content.DialogInterface;
import android.widget.Toast;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import java.lang.ref.WeakReference;

public final class MoreOptionsListener implements DialogInterface.OnClickListener {
    public final int[] scaleModes;
    public final Media3PlayerActivity activity;
    public final boolean inMyList;

    public MoreOptionsListener(int[] scaleModes, Media3PlayerActivity activity, boolean inMyList) {
        this.scaleModes = scaleModes;
        this.activity = activity;
        this.inMyList = inMyList;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int[] scaleModes = this.scaleModes;
        Media3PlayerActivity activity = this.activity;
        boolean inMyList = this.inMyList;
        WeakReference weakReference = Media3PlayerActivity.instanceRef;
        // The first two entries pick a resize mode, the third toggles My List.
        if (i < 2) {
            activity.resizeMode = scaleModes[i];
            activity.applyResizeMode();
        } else {
            // inMyList was captured when the dialog was built, so the new flag is its negation,
            // not a fresh read. For example, captured false writes true and shows "Added to My
            // List".
            activity.favorites.set(activity.currentIndex, Boolean.valueOf(!inMyList));
            activity.updateInfoBar();
            Toast.makeText(activity, inMyList ? "Removed from My List" : "Added to My List", 0).show();
        }
        dialogInterface.dismiss();
    }
}
