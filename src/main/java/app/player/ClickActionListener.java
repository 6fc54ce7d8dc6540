/*
 * Click listener that calls the supplier's get and ignores its result, then calls
 * showControls(false) on the activity so the controls appear again after the action.
 */
package app.player;

import android.view.View;

import java.util.function.Supplier;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

/**
 * Runs an action on click and then shows the player controls again.
 */
public final class ClickActionListener implements View.OnClickListener {

	public final int kind;
	public final Supplier action;
	public final Media3PlayerActivity activity;

	public ClickActionListener(Supplier action, Media3PlayerActivity activity, int kind) {
		this.kind = kind;
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Every kind takes the same path, so kind changes nothing here.
		switch (this.kind) {
			case 0:
				this.action.get();
				this.activity.showControls(false);
				return;
			default:
				this.action.get();
				this.activity.showControls(false);
		}
	}
}
