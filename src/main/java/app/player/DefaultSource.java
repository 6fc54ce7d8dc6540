/*
 * Streams an HTTP response as a StreamSource: open() connects, requires a 2xx status and reports
 * the length, and read() hands out bytes while counting that length down. close() may come from
 * another thread while a read is blocked. The connection and the closed flag are volatile and
 * shared between the opener and the closer. remaining holds the bytes still allowed, or -1 when
 * reads run until the stream ends.
 */
package app.player;

import android.content.Context;
import app.media.InvalidResponseCodeException;
import app.media.StreamSource;
import app.util.ResultAction;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP source over HttpURLConnection; a live .ts stream is read until the server closes it.
 */
public final class DefaultSource implements StreamSource {
    private final Context context;
    private final int timeoutMs;
    private final ResultAction isTsStream;
    private volatile HttpURLConnection connection;
    private volatile boolean closed;
    private InputStream input;
    private long remaining;

    public DefaultSource(Context context, long timeoutMs, ResultAction isTsStream) {
        this.context = context;
        // Clamped into int range for the connection timeouts: -5 becomes 0 and 15000 stays 15000.
        this.timeoutMs = (int) Math.min(Integer.MAX_VALUE, Math.max(0, timeoutMs));
        this.isTsStream = isTsStream;
    }

    @Override
    public long open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Stored before closed is tested, so a close() racing with open() either finds this
        // connection to disconnect or makes open() stop here.
        connection = c;
        if (closed) {
            throw new IOException("Closed");
        }
        c.setConnectTimeout(timeoutMs);
        c.setReadTimeout(timeoutMs);
        c.setInstanceFollowRedirects(true);
        int code = c.getResponseCode();
        if (code < 200 || code > 299) {
            c.disconnect();
            throw new InvalidResponseCodeException(code, "Response code: " + code);
        }
        input = c.getInputStream();
        // A null or non-Boolean answer counts as false; getContentLengthLong gives -1 when the
        // server sends no length.
        long length = Boolean.TRUE.equals(isTsStream.isTsStream()) ? -1 : c.getContentLengthLong();
        remaining = length;
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        // With remaining 100 and length 4096, at most 100 bytes are asked for; after they arrive
        // remaining is 0 and the next call returns -1. The cast is safe because the minimum never
        // exceeds length.
        int n = input.read(buffer, offset, remaining > 0 ? (int) Math.min(length, remaining) : length);
        if (n > 0 && remaining > 0) {
            remaining -= n;
        }
        return n;
    }

    @Override
    public void close() {
        closed = true;
        HttpURLConnection c = connection;
        connection = null;
        if (c != null) {
            // The reading thread holds the stream's lock while it waits for data, so the
            // disconnect runs on its own thread instead of blocking the caller.
            new Thread(c::disconnect, "source-close").start();
        }
    }
}
