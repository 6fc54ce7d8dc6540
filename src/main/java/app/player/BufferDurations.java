/*
 * Immutable value holding six player buffering settings, compared, hashed and printed by all six
 * fields. Values are stored as given with no range checks, and DownloadHelper keeps a default
 * instance.
 */
package app.player;

public final class BufferDurations {
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;
    public final int backBufferMs;
    public final boolean retainBackBufferFromKeyframe;

    @Override
    public final boolean equals(Object obj) {
        // The same object is equal at once; any other object must be a BufferDurations with all
        // six fields equal.
        if (this != obj) {
            if (!(obj instanceof BufferDurations)) {
                return false;
            }
            BufferDurations other = (BufferDurations) obj;
            if (this.minBufferMs != other.minBufferMs || this.maxBufferMs != other.maxBufferMs || this.bufferForPlaybackMs != other.bufferForPlaybackMs || this.bufferForPlaybackAfterRebufferMs != other.bufferForPlaybackAfterRebufferMs || this.backBufferMs != other.backBufferMs || this.retainBackBufferFromKeyframe != other.retainBackBufferFromKeyframe) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier chain that starts from minBufferMs; int overflow wraps silently.
        // Example: minBufferMs 1, other ints 0 and false gives 31^5 = 28629151, plus
        // Boolean.hashCode(false) 1237, so 28630388.
        return Boolean.hashCode(this.retainBackBufferFromKeyframe) + (Integer.hashCode(this.backBufferMs) + (Integer.hashCode(this.bufferForPlaybackAfterRebufferMs) + (Integer.hashCode(this.bufferForPlaybackMs) + (Integer.hashCode(this.maxBufferMs) + (Integer.hashCode(this.minBufferMs) * 31) * 31) * 31) * 31) * 31);
    }

    @Override
    public final String toString() {
        // The printed label is Media3BufferDurations, not the class name.
        return "Media3BufferDurations(minBufferMs=" + this.minBufferMs + ", maxBufferMs=" + this.maxBufferMs + ", bufferForPlaybackMs=" + this.bufferForPlaybackMs + ", bufferForPlaybackAfterRebufferMs=" + this.bufferForPlaybackAfterRebufferMs + ", backBufferMs=" + this.backBufferMs + ", retainBackBufferFromKeyframe=" + this.retainBackBufferFromKeyframe + ")";
    }

    public BufferDurations(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int backBufferMs, boolean retainBackBufferFromKeyframe) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
        this.backBufferMs = backBufferMs;
        this.retainBackBufferFromKeyframe = retainBackBufferFromKeyframe;
    }
}
