/*
 * Once a dialog is shown, replaces its window background with a drawable from the activity's
 * roundedBackground. Every kind passes the same two colors and a width of 1. Only the last
 * argument, the corner radius, depends on kind: 18 for kinds 0, 2 and 3, and 14 for kind 1 and any
 * kind outside 0 to 3.
 */
package app.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

/**
 * Gives a player dialog's window a rounded, outlined background once it is shown;
 * the {@code kind} selects the corner radius.
 */
public final class DialogBackgroundOnShow implements DialogInterface.OnShowListener {

	public final int kind;
	public final AlertDialog dialog;
	public final Media3PlayerActivity activity;

	public DialogBackgroundOnShow(AlertDialog dialog, Media3PlayerActivity activity, int kind) {
		this.kind = kind;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		// The dialog field is used rather than the callback argument, so the listener always works
		// on the dialog it was built with.
		Dialog dialog = this.dialog;
		switch (this.kind) {
			case 0: {
				// getWindow can return null; in that case the background is left unchanged.
				Window window = dialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(this.activity.roundedBackground(-15657711, -10919593, 1, 18));
				}
				return;
			}
			case 1: {
				Window window = dialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(this.activity.roundedBackground(-15657711, -10919593, 1, 14));
				}
				return;
			}
			case 2: {
				Window window = dialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(this.activity.roundedBackground(-15657711, -10919593, 1, 18));
				}
				return;
			}
			case 3: {
				Window window = dialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(this.activity.roundedBackground(-15657711, -10919593, 1, 18));
				}
				return;
			}
			default: {
				Window window = dialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(this.activity.roundedBackground(-15657711, -10919593, 1, 14));
				}
			}
		}
	}
}
