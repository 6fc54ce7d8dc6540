/*
 * Brings the player controls back when a dialog closes. It calls showControls(false) and then
 * posts a PlayerViewAction to the button tied to that dialog. Each variant pairs a button with an
 * action id: 0 is playlistButton with 9, 1 is subtitleButton with 13, and 2 is moreButton with 11.
 * Any other value is splitButton with 10. Variant 1 also runs the activity's subtitle-dismiss hook
 * before the controls are shown.
 */
package app.player;

import android.content.DialogInterface;
import android.view.View;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import java.lang.ref.WeakReference;
import app.util.Checks;

public final class DismissFocusListener implements DialogInterface.OnDismissListener {
    public final int variant;
    public final Media3PlayerActivity activity;

    public DismissFocusListener(Media3PlayerActivity activity, int i) {
        this.variant = i;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.variant) {
            case 0:
                {
                    Media3PlayerActivity activity = this.activity;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    activity.showControls(false);
                    View view = activity.playlistButton;
                    if (view != null) {
                        // post puts the action on the view's message queue, so it runs after this
                        // dismiss callback returns, not inside it.
                        view.post(new PlayerViewAction(activity, 9));
                    } else {
                        // If throwUninitialized returns, throw null raises a NullPointerException.
                        // Either way, a null button ends the dismiss callback with an exception
                        // and nothing is posted.
                        Checks.throwUninitialized("playlistButton");
                        throw null;
                    }
                    break;
                }
            case 1:
                {
                    Media3PlayerActivity activity = this.activity;
                    // Only the subtitle variant calls this hook, and it runs before showControls.
                    Media3PlayerActivity.onSubtitleDialogDismissed(activity);
                    activity.showControls(false);
                    View view = activity.subtitleButton;
                    if (view != null) {
                        view.post(new PlayerViewAction(activity, 13));
                    } else {
                        Checks.throwUninitialized("subtitleButton");
                        throw null;
                    }
                    break;
                }
            case 2:
                {
                    Media3PlayerActivity activity = this.activity;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    activity.showControls(false);
                    View view = activity.moreButton;
                    if (view != null) {
                        view.post(new PlayerViewAction(activity, 11));
                    } else {
                        Checks.throwUninitialized("moreButton");
                        throw null;
                    }
                    break;
                }
            default:
                {
                    Media3PlayerActivity activity = this.activity;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    activity.showControls(false);
                    View view = activity.splitButton;
                    if (view != null) {
                        view.post(new PlayerViewAction(activity, 10));
                    } else {
                        Checks.throwUninitialized("splitButton");
                        throw null;
                    }
                    break;
                }
        }
    }
}
