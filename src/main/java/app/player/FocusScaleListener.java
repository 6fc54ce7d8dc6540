/*
 * Lifts and labels a control while it has focus. On gain it shows a label, cancels the pending
 * hideControlsRunnable, scales the view to 1.04 and sets its elevation to dp(10). On loss it
 * restores scale 1 and zero elevation. When hideOnBlur is set, a gain also calls
 * showControls(false) and a loss calls scheduleHideControls, so the auto-hide timer follows focus.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import java.lang.ref.WeakReference;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final Media3PlayerActivity activity;
    public final String label;
    public final boolean hideOnBlur;
    public final TextView view;

    public FocusScaleListener(Media3PlayerActivity activity, String label, TextView view, boolean hideOnBlur) {
        this.activity = activity;
        this.label = label;
        this.view = view;
        this.hideOnBlur = hideOnBlur;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Media3PlayerActivity activity = this.activity;
        String label = this.label;
        TextView textView = this.view;
        boolean hideOnBlur = this.hideOnBlur;
        WeakReference weakReference = Media3PlayerActivity.instanceRef;
        if (hasFocus) {
            // A non-null content description on the focused view replaces the constructor label,
            // which is only the fallback.
            CharSequence contentDescription = view.getContentDescription();
            if (contentDescription != null) {
                String description = contentDescription.toString();
                if (description != null) {
                    label = description;
                }
            }
            activity.showFocusLabel(label);
            // The cancel goes through the stored TextView's handler. Removing a runnable that is
            // not queued has no effect.
            textView.getHandler().removeCallbacks(activity.hideControlsRunnable);
            if (hideOnBlur) {
                activity.showControls(false);
            }
        } else if (hideOnBlur) {
            activity.scheduleHideControls();
        }
        // The 120 ms scale animation and the elevation change run on every focus change, whatever
        // hideOnBlur is.
        view.animate().scaleX(hasFocus ? 1.04f : 1.0f).scaleY(hasFocus ? 1.04f : 1.0f).setDuration(120L).start();
        view.setElevation(hasFocus ? activity.dp(10) : 0.0f);
    }
}
