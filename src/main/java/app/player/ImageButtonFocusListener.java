/*
 * On focus gain, shows a tooltip with the view's content description, or with fallbackLabel when
 * there is none, and keeps the controls up. On focus loss, hides the tooltip. Either way the view
 * scales to 1.04 or back to 1.0 over 120 ms, and its elevation is set to dp(10) or 0.
 */
package app.player;

import android.view.View;
import android.widget.ImageButton;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

/**
 * Shows an image button's tooltip and enlarges the button while it has focus.
 */
public final class ImageButtonFocusListener implements View.OnFocusChangeListener {

	public final Media3PlayerActivity activity;
	public final String fallbackLabel;
	public final ImageButton button;

	public ImageButtonFocusListener(Media3PlayerActivity activity, String fallbackLabel, ImageButton button) {
		this.activity = activity;
		this.fallbackLabel = fallbackLabel;
		this.button = button;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			CharSequence description = view.getContentDescription();
			String text;
			if (description == null || (text = description.toString()) == null) {
				text = this.fallbackLabel;
			}
			this.activity.showTooltip(text);
			// Removing the hide runnable from the button's handler cancels the pending auto-hide
			// before showControls(false) runs.
			this.button.getHandler().removeCallbacks(this.activity.hideControlsRunnable);
			this.activity.showControls(false);
		} else {
			this.activity.hideTooltip();
		}

		view.animate().scaleX(hasFocus ? 1.04F : 1.0F).scaleY(hasFocus ? 1.04F : 1.0F).setDuration(120L).start();
		view.setElevation(hasFocus ? this.activity.dp(10) : 0.0F);
	}
}
