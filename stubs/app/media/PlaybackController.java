// Stand-in for Media3's Player interface (the playback part): Media3 can't be fetched here.
package app.media;

/**
 * Position, playing state and seeking of a player.
 */
public interface PlaybackController {
    /** Current position in milliseconds. */
    long getCurrentPosition();

    /** True while the player is ready and meant to play. */
    boolean isPlaying();

    /** 1 idle, 2 buffering, 3 ready, 4 ended. */
    int getPlaybackState();

    /** Moves the position; the command says what kind of seek was asked. */
    void seekTo(long positionMs, int seekCommand);
}
