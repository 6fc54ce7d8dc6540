package app.player;

import android.view.View;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

/**
 * Runs an action on click and then shows the player controls again.
 */
public final class ClickActionListener implements View.OnClickListener {

	public final int kind;
	public final B2.a_2 action;
	public final Media3PlayerActivity activity;

	public ClickActionListener(B2.a_2 action, Media3PlayerActivity activity, int kind) {
		this.kind = kind;
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (this.kind) {
			case 0:
				this.action.b();
				this.activity.showControls(false);
				return;
			default:
				this.action.b();
				this.activity.showControls(false);
		}
	}
}
