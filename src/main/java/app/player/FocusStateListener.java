/*
 * Focus listener that, while split view is active, makes a pane active when its view gains focus:
 * kind 0 selects pane 1 and any other kind selects pane 0.
 */
package app.player;

import android.view.View;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

/**
 * In split view, focusing a pane's view makes that pane the active one.
 */
public final class FocusStateListener implements View.OnFocusChangeListener {

	public final int kind;
	public final Media3PlayerActivity activity;

	public FocusStateListener(Media3PlayerActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		Media3PlayerActivity activity = this.activity;
		switch (this.kind) {
			case 0: {
				// Losing focus, or gaining focus outside split view, changes nothing.
				if (hasFocus && activity.isSplitActive()) {
					activity.setActivePane(1);
				}
				return;
			}
			default: {
				if (hasFocus && activity.isSplitActive()) {
					activity.setActivePane(0);
				}
			}
		}
	}
}
