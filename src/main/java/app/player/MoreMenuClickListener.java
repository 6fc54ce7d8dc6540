package app.player;

import android.content.DialogInterface;
import android.widget.Toast;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

/**
 * Handles a pick in the "More" dialog: the first two entries set the resize
 * mode, the third adds the channel to or removes it from My List.
 */
public final class MoreMenuClickListener implements DialogInterface.OnClickListener {

	public final int[] resizeModes;
	public final Media3PlayerActivity activity;
	public final boolean inMyList;

	public MoreMenuClickListener(int[] resizeModes, Media3PlayerActivity activity, boolean inMyList) {
		this.resizeModes = resizeModes;
		this.activity = activity;
		this.inMyList = inMyList;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Indexes 0 and 1 pick a resize mode; any higher index can only be the My List entry.
		if (which < 2) {
			this.activity.resizeMode = this.resizeModes[which];
			this.activity.applyResizeMode();
		} else {
			// Toggles from the state captured when the menu opened, not from the current list
			// value.
			this.activity.favorites.set(this.activity.currentIndex, !this.inMyList);
			this.activity.updateInfoPanel();
			Toast.makeText(this.activity, this.inMyList ? "Removed from My List" : "Added to My List", Toast.LENGTH_SHORT).show();
		}

		dialog.dismiss();
	}
}
