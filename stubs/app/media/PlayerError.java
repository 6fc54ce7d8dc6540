// Stand-in for Media3's PlaybackException: Media3 can't be fetched here.
package app.media;

/**
 * A playback failure, named by an error code and carrying its cause.
 */
public class PlayerError extends Exception {
    private final String errorCodeName;

    public PlayerError(String errorCodeName, Throwable cause) {
        super(errorCodeName, cause);
        this.errorCodeName = errorCodeName;
    }

    /**
     * Returns the name as passed; Media3 derives it from an int error code.
     */
    public String getErrorCodeName() {
        return errorCodeName;
    }
}
