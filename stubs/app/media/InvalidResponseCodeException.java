// Stand-in for Media3's HttpDataSource.InvalidResponseCodeException: Media3 can't be fetched here.
package app.media;

import java.io.IOException;

/**
 * An HTTP answer whose status code was not a success.
 */
public class InvalidResponseCodeException extends IOException {
    public final int responseCode;

    /**
     * Keeps only the code and message; Media3's also holds headers and body.
     */
    public InvalidResponseCodeException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }
}
