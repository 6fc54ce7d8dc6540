// Stand-in for Media3's DataSource: Media3 can't be fetched here.
package app.media;

import java.io.IOException;

/**
 * A source of bytes opened from a URL and read in chunks.
 */
public interface StreamSource {
    /** Opens the URL; returns the length in bytes, or -1 when unknown. */
    long open(String url) throws IOException;

    /** Reads up to length bytes; returns the count read, or -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /** Closes the source; may be called from another thread to abort a blocked read. */
    void close();
}
