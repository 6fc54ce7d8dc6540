/*
 * Styles an AlertDialog's window once the dialog is shown, using a drawable from the activity's
 * roundedBackground. The variant picks only the last argument: variants 0, 2 and 3 pass 18, and
 * variant 1 and any other value pass 14. The first three arguments are the same in every branch.
 * In the shown callers, the subtitle dialog uses variant 1, the More dialog uses 2 and the
 * add-channel dialog uses 3.
 */
package app.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import java.lang.ref.WeakReference;

public final class DialogBackgroundListener implements DialogInterface.OnShowListener {
    /**
     * Chosen at construction and final, so one listener always applies the same argument set.
     */
    public final int variant;
    /**
     * Held here because the styling goes through this dialog's own getWindow, not through the
     * DialogInterface that onShow receives.
     */
    public final AlertDialog dialog;
    public final Media3PlayerActivity activity;

    public DialogBackgroundListener(AlertDialog dialog, Media3PlayerActivity activity, int i) {
        this.variant = i;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Runs on every show, so showing the same dialog again sets the background again.
        switch (this.variant) {
            case 0:
                {
                    Dialog dialog = this.dialog;
                    Media3PlayerActivity activity = this.activity;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    // When getWindow returns null the step is skipped and the dialog keeps its
                    // default background.
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(activity.roundedBackground(-15657711, -10919593, 1, 18));
                    }
                    break;
                }
            case 1:
                {
                    Dialog dialog = this.dialog;
                    Media3PlayerActivity activity = this.activity;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(activity.roundedBackground(-15657711, -10919593, 1, 14));
                    }
                    break;
                }
            case 2:
                {
                    Dialog dialog = this.dialog;
                    Media3PlayerActivity activity = this.activity;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(activity.roundedBackground(-15657711, -10919593, 1, 18));
                    }
                    break;
                }
            case 3:
                {
                    Dialog dialog = this.dialog;
                    Media3PlayerActivity activity = this.activity;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(activity.roundedBackground(-15657711, -10919593, 1, 18));
                    }
                    break;
                }
            default:
                {
                    Dialog dialog = this.dialog;
                    Media3PlayerActivity activity = this.activity;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(activity.roundedBackground(-15657711, -10919593, 1, 14));
                    }
                    break;
                }
        }
    }
}
