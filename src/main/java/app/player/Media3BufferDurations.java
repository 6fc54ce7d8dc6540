/*
 * Immutable holder for six buffer settings, five durations in milliseconds and one flag, with
 * field-by-field equality so two instances with the same numbers compare equal and hash alike.
 * Values are stored exactly as given, with no range checks and no rule tying min to max.
 */
package app.player;

public final class Media3BufferDurations {
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;
    public final int backBufferMs;
    public final boolean retainBackBufferFromKeyframe;

    @Override
    public final boolean equals(Object o) {
        // The labelled blocks are early exits: the identity case and the case where every field
        // matches both reach return true, and the first differing field returns false.
        block7: {
            block6: {
                if (this == o) break block6;
                if (!(o instanceof Media3BufferDurations)) return false;
                Media3BufferDurations other = (Media3BufferDurations)o;
                if (this.minBufferMs != other.minBufferMs) return false;
                if (this.maxBufferMs != other.maxBufferMs) return false;
                if (this.bufferForPlaybackMs != other.bufferForPlaybackMs) return false;
                if (this.bufferForPlaybackAfterRebufferMs != other.bufferForPlaybackAfterRebufferMs) return false;
                if (this.backBufferMs != other.backBufferMs) return false;
                if (this.retainBackBufferFromKeyframe == other.retainBackBufferFromKeyframe) break block7;
                return false;
            }
            return true;
        }
        return true;
    }

    public Media3BufferDurations(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int backBufferMs, boolean retainBackBufferFromKeyframe) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
        this.backBufferMs = backBufferMs;
        this.retainBackBufferFromKeyframe = retainBackBufferFromKeyframe;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, so any field that equals
        // compares also changes the hash. Example: minBufferMs 1, the other ints 0 and the flag
        // false give 31^5 + 1237 = 28630388, since Boolean.hashCode(false) is 1237. Large values
        // overflow int and wrap silently, which is fine for a hash.
        return ((((Integer.hashCode(this.minBufferMs) * 31 + Integer.hashCode(this.maxBufferMs)) * 31 + Integer.hashCode(this.bufferForPlaybackMs)) * 31 + Integer.hashCode(this.bufferForPlaybackAfterRebufferMs)) * 31 + Integer.hashCode(this.backBufferMs)) * 31 + Boolean.hashCode(this.retainBackBufferFromKeyframe);
    }

    @Override
    public final String toString() {
        // Lists every field as name=value in declaration order, so two instances can be compared
        // by eye in logs.
        return "Media3BufferDurations(minBufferMs=" + this.minBufferMs + ", maxBufferMs=" + this.maxBufferMs + ", bufferForPlaybackMs=" + this.bufferForPlaybackMs + ", bufferForPlaybackAfterRebufferMs=" + this.bufferForPlaybackAfterRebufferMs + ", backBufferMs=" + this.backBufferMs + ", retainBackBufferFromKeyframe=" + this.retainBackBufferFromKeyframe + ')';
    }
}
