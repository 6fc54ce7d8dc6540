// Stand-in for Media3's Tracks.Group (and its TrackGroup): Media3 can't be fetched here.
package app.media;

/**
 * A group of tracks of one type (1 audio, 2 video, 3 text), each with a label and a selected flag.
 */
public class TrackGroupInfo {
    public final int length;
    private final int type;
    private final String[] labels;
    private final boolean[] selected;

    public TrackGroupInfo(int type, String... labels) {
        this.type = type;
        this.labels = labels.clone();
        this.length = labels.length;
        this.selected = new boolean[labels.length];
    }

    public int getType() {
        return type;
    }

    public String getTrackLabel(int index) {
        return labels[index];
    }

    public boolean isTrackSelected(int index) {
        return selected[index];
    }

    /** The group is its own identity. */
    public TrackGroupInfo getMediaTrackGroup() {
        // Returns this, so overrides match by identity; Media3's TrackGroup compares by id and
        // formats.
        return this;
    }

    /** Selects only the given index (or none when it is out of range); used by the engine. */
    void selectOnly(int index) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = i == index;
        }
    }
}
