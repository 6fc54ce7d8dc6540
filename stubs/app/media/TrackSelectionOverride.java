// Stand-in for Media3's TrackSelectionOverride: Media3 can't be fetched here.
package app.media;

/**
 * Forces one track of one group to be selected.
 */
public class TrackSelectionOverride {
    public final TrackGroupInfo mediaTrackGroup;
    public final int trackIndex;

    public TrackSelectionOverride(TrackGroupInfo mediaTrackGroup, int trackIndex) {
        // The index is unchecked here; Media3 throws IndexOutOfBoundsException when it is outside
        // the group.
        this.mediaTrackGroup = mediaTrackGroup;
        this.trackIndex = trackIndex;
    }
}
