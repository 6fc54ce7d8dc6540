// Stand-in for Media3's PlayerView: Media3 can't be fetched here.
package androidx.media3.ui;

import android.content.Context;
import android.widget.FrameLayout;
import app.media.PlayerEngine;

/**
 * A frame that shows a player; it draws no video, and holds a subtitle view.
 */
public class PlayerView extends FrameLayout {
    private final SubtitleView subtitleView;
    private PlayerEngine player;
    private int resizeMode;

    public PlayerView(Context context) {
        super(context);
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only stores the player; Media3 also attaches it to show video.
     */
    public void setPlayer(PlayerEngine player) {
        this.player = player;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }
}
