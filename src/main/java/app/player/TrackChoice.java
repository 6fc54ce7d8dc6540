/*
 * Immutable value naming one track within a track group, together with its display label, and
 * compared by all three fields.
 */
package app.player;

import app.media.TrackGroupInfo;
import app.util.Checks;

public final class TrackChoice {

    public final TrackGroupInfo group;
    public final int trackIndex;
    public final String label;

    public TrackChoice(TrackGroupInfo group, int trackIndex, String label) {
        // The label must be non-null; the group is not checked here.
        Checks.checkParameter(label, "label");
        this.group = group;
        this.trackIndex = trackIndex;
        this.label = label;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TrackChoice)) return false;
        TrackChoice that = (TrackChoice) obj;
        // The group and label are compared with a null-tolerant helper, and the index is compared
        // directly.
        if (!Checks.areEqual(this.group, that.group)) return false;
        if (this.trackIndex != that.trackIndex) return false;
        if (!Checks.areEqual(this.label, that.label)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the group, index and label with the usual multiply-by-31 scheme, over the same
        // fields that equals compares.
        int result = this.group.hashCode();
        result = result * 31 + Integer.hashCode(this.trackIndex);
        result = result * 31 + this.label.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "TrackChoice(group=" + group + ", trackIndex=" + trackIndex + ", label=" + label + ")";
    }
}
