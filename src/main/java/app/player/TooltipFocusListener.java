/*
 * Focus listener where hidePanel gates part of the work. On focus gain, the tooltip is always
 * shown and the pending hide of the controls is always cancelled, but showControls(false) runs
 * only when hidePanel is true. On focus loss, the tooltip is hidden only when hidePanel is true.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

/**
 * Shows a button's tooltip and enlarges the button while it has focus.
 */
public final class TooltipFocusListener implements View.OnFocusChangeListener {

	public final Media3PlayerActivity activity;
	public final String fallbackLabel;
	public final TextView label;
	public final boolean hidePanel;

	public TooltipFocusListener(Media3PlayerActivity activity, String fallbackLabel, TextView label, boolean hidePanel) {
		this.activity = activity;
		this.fallbackLabel = fallbackLabel;
		this.label = label;
		this.hidePanel = hidePanel;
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
			this.label.getHandler().removeCallbacks(this.activity.hideControlsRunnable);
			if (this.hidePanel) {
				this.activity.showControls(false);
			}
		} else if (this.hidePanel) {
			this.activity.hideTooltip();
		}

		// The scale and elevation change happens on every focus change, whatever the value of
		// hidePanel.
		view.animate().scaleX(hasFocus ? 1.04F : 1.0F).scaleY(hasFocus ? 1.04F : 1.0F).setDuration(120L).start();
		view.setElevation(hasFocus ? this.activity.dp(10) : 0.0F);
	}
}
