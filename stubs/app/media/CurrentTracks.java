// Stand-in for Media3's Tracks: Media3 can't be fetched here.
package app.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The track groups a player currently has.
 */
public class CurrentTracks {
    private final List<TrackGroupInfo> groups;

    public CurrentTracks(List<TrackGroupInfo> groups) {
        this.groups = Collections.unmodifiableList(new ArrayList<>(groups));
    }

    public List<TrackGroupInfo> getGroups() {
        return groups;
    }
}
