/*
 * Source factory that builds a new DefaultSource on every create call, each with the same context,
 * timeout and stream-check callback.
 */
package app.player;

import android.content.Context;
import app.media.SourceFactory;
import app.media.StreamSource;
import app.util.BoundReference;
import app.util.ResultAction;

public final class SourceProvider implements SourceFactory {
    public final Context context;
    public final long timeout;
    public final BoundReference source;

    public SourceProvider(Context context, long timeout, ResultAction isTsStream) {
        this.context = context;
        this.timeout = timeout;
        // The callback must be a BoundReference, such as StreamCheck, or this cast throws.
        this.source = (BoundReference) isTsStream;
    }

    @Override
    public final StreamSource create() {
        long t = this.timeout;
        BoundReference f = this.source;
        Context c = this.context;
        return new DefaultSource(c, t, (ResultAction) f);
    }
}
