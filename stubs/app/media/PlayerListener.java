// Stand-in for Media3's Player.Listener: Media3 can't be fetched here.
package app.media;

/**
 * Receives player events on the main looper; every method does nothing unless overridden.
 */
public interface PlayerListener {
    default void onPlayerError(PlayerError error) {
    }

    default void onLoadingChanged(boolean isLoading) {
    }

    default void onTracksChanged(CurrentTracks tracks) {
    }

    default void onRenderedFirstFrame() {
    }

    default void onPlaybackStateChanged(int playbackState) {
    }
}
