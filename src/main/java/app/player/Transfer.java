/*
 * Record of one file transfer. It holds fixed identity fields (key, url, target file and title)
 * plus progress and control fields that other threads read and write. The mutable fields are
 * volatile, so each single write becomes visible on other threads, but updates spanning several
 * fields are not atomic together. Equality, hashing and toString cover every field, the mutable
 * ones included.
 */
package app.player;

import app.util.Checks;

import java.io.File;
import java.net.HttpURLConnection;

public final class Transfer {

    public final String key;

    public final String url;

    public final File file;

    public final String title;

    /**
     * Starts as queued; later values are set by whatever drives the transfer.
     */
    public volatile String status;

    /**
     * Both received and total start at 0, so any ratio of the two needs a guard against dividing
     * by a zero total.
     */
    public volatile long received;

    public volatile long total;

    /**
     * Stopped and cancelled are separate flags, and both start false.
     */
    public volatile boolean stopped;

    public volatile boolean cancelled;

    /**
     * Holds the open connection, if any, where another thread can reach it; it is null until set.
     */
    public volatile HttpURLConnection connection;

    /**
     * An empty string, not null, when there is no error.
     */
    public volatile String error;

    public Transfer(String key, String url, File file, String title) {
        this.key = key;
        this.url = url;
        this.file = file;
        this.title = title;
        this.status = "queued";
        this.received = 0;
        this.total = 0;
        this.stopped = false;
        this.cancelled = false;
        this.connection = null;
        this.error = "";
    }

    /**
     * Status, counts, flags and connection are compared too, so the same transfer taken at two
     * moments may differ, and its hash changes as the transfer progresses.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Transfer)) return false;
        Transfer that = (Transfer) obj;
        if (!key.equals(that.key)) return false;
        if (!url.equals(that.url)) return false;
        if (!file.equals(that.file)) return false;
        if (!title.equals(that.title)) return false;
        if (!status.equals(that.status)) return false;
        if (received != that.received) return false;
        if (total != that.total) return false;
        if (stopped != that.stopped) return false;
        if (cancelled != that.cancelled) return false;
        // The connection is compared with a null-tolerant check because it starts as null.
        if (!Checks.areEqual(connection, that.connection)) return false;
        if (!error.equals(that.error)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = key.hashCode();
        result = result * 31 + url.hashCode();
        result = result * 31 + file.hashCode();
        result = result * 31 + title.hashCode();
        result = result * 31 + status.hashCode();
        result = result * 31 + Long.hashCode(received);
        result = result * 31 + Long.hashCode(total);
        result = result * 31 + Boolean.hashCode(stopped);
        result = result * 31 + Boolean.hashCode(cancelled);
        result = result * 31 + (connection == null ? 0 : connection.hashCode());
        result = result * 31 + error.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Transfer(" +
                "key=" + key + ", " +
                "url=" + url + ", " +
                "file=" + file + ", " +
                "title=" + title + ", " +
                "status=" + status + ", " +
                "received=" + received + ", " +
                "total=" + total + ", " +
                "stopped=" + stopped + ", " +
                "cancelled=" + cancelled + ", " +
                "connection=" + connection + ", " +
                "error=" + error + ")";
    }
}
