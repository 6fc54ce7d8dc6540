// Stand-in for Media3's DataSource.Factory: Media3 can't be fetched here.
package app.media;

/**
 * Makes a new StreamSource for each load.
 */
public interface SourceFactory {
    StreamSource create();
}
