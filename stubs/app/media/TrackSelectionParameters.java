// Stand-in for Media3's TrackSelectionParameters: Media3 can't be fetched here.
package app.media;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Immutable track selection rules: disabled track types and per-group overrides.
 */
public final class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT =
            new TrackSelectionParameters(new HashSet<>(), new LinkedHashMap<>());

    public final Set<Integer> disabledTrackTypes;
    public final Map<TrackGroupInfo, TrackSelectionOverride> overrides;

    /**
     * No equals or hashCode here, so parameters with the same rules compare unequal; Media3's
     * compare by value.
     */
    private TrackSelectionParameters(Set<Integer> disabled, Map<TrackGroupInfo, TrackSelectionOverride> overrides) {
        this.disabledTrackTypes = Collections.unmodifiableSet(new HashSet<>(disabled));
        this.overrides = Collections.unmodifiableMap(new LinkedHashMap<>(overrides));
    }

    /**
     * Builds new parameters starting from existing ones.
     */
    public static final class Builder {
        private final Set<Integer> disabled;
        private final Map<TrackGroupInfo, TrackSelectionOverride> overrides;

        public Builder(TrackSelectionParameters from) {
            disabled = new HashSet<>(from.disabledTrackTypes);
            overrides = new LinkedHashMap<>(from.overrides);
        }

        public Builder clearOverridesOfType(int type) {
            Iterator<TrackGroupInfo> it = overrides.keySet().iterator();
            while (it.hasNext()) {
                if (it.next().getType() == type) {
                    it.remove();
                }
            }
            return this;
        }

        public Builder setTrackTypeDisabled(int type, boolean isDisabled) {
            if (isDisabled) {
                disabled.add(type);
            } else {
                disabled.remove(type);
            }
            return this;
        }

        public Builder addOverride(TrackSelectionOverride o) {
            // Keys use TrackGroupInfo identity, so only the same group object replaces an
            // override.
            overrides.put(o.mediaTrackGroup, o);
            return this;
        }

        public TrackSelectionParameters build() {
            return new TrackSelectionParameters(disabled, overrides);
        }
    }
}
