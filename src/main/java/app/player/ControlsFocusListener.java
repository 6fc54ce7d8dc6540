/*
 * Keeps the split-screen active pane in step with focus. When a view holding this listener gains
 * focus in split screen, variant 0 makes pane 1 active and any other variant makes pane 0 active.
 */
package app.player;

import android.view.View;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import java.lang.ref.WeakReference;

public final class ControlsFocusListener implements View.OnFocusChangeListener {
    public final int variant;
    public final Media3PlayerActivity activity;

    public ControlsFocusListener(Media3PlayerActivity activity, int i) {
        this.variant = i;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.variant) {
            case 0:
                {
                    Media3PlayerActivity activity = this.activity;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    // Only a focus gain acts. Losing focus, or gaining it outside split screen,
                    // leaves the active pane as it was.
                    if (hasFocus && activity.isSplitScreen()) {
                        activity.setActivePane(1);
                    }
                    break;
                }
            default:
                {
                    Media3PlayerActivity activity = this.activity;
                    WeakReference weakReference = Media3PlayerActivity.instanceRef;
                    if (hasFocus && activity.isSplitScreen()) {
                        activity.setActivePane(0);
                    }
                    break;
                }
        }
    }
}
