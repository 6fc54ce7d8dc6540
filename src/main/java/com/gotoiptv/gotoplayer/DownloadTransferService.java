/*
 * Runs each enqueued download on its own thread, which copies the HTTP body to a file, while the
 * main thread owns the foreground notification and the decision to stop. Intents add transfers
 * through onStartCommand. cancel() flips a transfer's flags under the lock and drops its
 * connection, and the worker checks those flags between chunks. setStatus makes a stop or cancel
 * outrank any later status the worker reports. Every change ends with checkIdle, which posts to
 * the main thread.
 */
package com.gotoiptv.gotoplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.player.Transfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * Foreground service that downloads files over HTTP, each on its own thread, and keeps their
 * progress in {@link #downloads}. It stops itself once no transfer is queued or running.
 */
public class DownloadTransferService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy only while it is still this service, so a late
     * destroy cannot clear a newer instance; checkIdle ignores posts meant for a replaced one.
     */
    public static volatile DownloadTransferService instance;
    /**
     * One to 128 letters, digits, dots, underscores or hyphens.
     */
    public static final Pattern keyRegex = Pattern.compile("[A-Za-z0-9._-]{1,128}");
    /**
     * Guards downloads and each transfer's status and flags; held only briefly, never during
     * network or file work.
     */
    public final Object lock = new Object();
    /** Key → transfer in order of enqueue; guarded by {@link #lock}. */
    public final LinkedHashMap<String, Transfer> downloads = new LinkedHashMap<>();

    private static final String ACTION_ENQUEUE = "com.gotoiptv.gotoplayer.download.ENQUEUE";
    private static final String CHANNEL_ID = "downloads";
    private static final int NOTIFICATION_ID = 1;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Touched only on the main thread. */
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start overwrites it, so only the newest start id reaches stopSelf.
        lastStartId = startId;
        String title = "Media download";
        if (intent != null && ACTION_ENQUEUE.equals(intent.getAction())) {
            String key = intent.getStringExtra("key");
            String url = intent.getStringExtra("url");
            String path = intent.getStringExtra("path");
            String extraTitle = intent.getStringExtra("title");
            // A missing key, url or path keeps the default title and starts nothing; the
            // foreground call below still runs.
            if (key != null && url != null && path != null) {
                // For a key already queued or running, this is the existing transfer's title, not
                // the intent's.
                title = enqueue(key, url, path, extraTitle != null ? extraTitle : title).title;
            }
        }
        // Called on every start, even a no-op one: startForegroundService() demands it.
        startForeground(NOTIFICATION_ID, notification(title));
        checkIdle();
        // The system does not recreate the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops (file kept) or cancels (file deleted) the transfer with this key; unknown keys and
     * transfers that are done, failed or already cancelled are left alone.
     */
    public void cancel(String key, boolean stop) {
        Transfer transfer;
        synchronized (lock) {
            transfer = downloads.get(key);
            // A stopped transfer may still be cancelled, which deletes its partial file; a second
            // stop, or any call after done or failed, returns early.
            if (transfer == null || (!isActive(transfer) && !"stopped".equals(transfer.status))) return;
            if (stop) {
                transfer.stopped = true;
                transfer.status = "stopped";
            } else {
                transfer.cancelled = true;
                transfer.status = "cancelled";
            }
        }
        // Read outside the lock and possibly still null; the worker's flag check right after
        // storing it covers that case.
        HttpURLConnection connection = transfer.connection;
        // Closing a TLS socket writes to the network, which the main thread may not do.
        if (connection != null) new Thread(connection::disconnect, "download-disconnect").start();
        // The worker deletes the file again in its finally block, once its stream is closed.
        if (!stop) transfer.file.delete();
        checkIdle();
    }

    /** Returns the queued or running transfer for the key, starting a new one if there is none. */
    private Transfer enqueue(String key, String url, String path, String title) {
        // Built before the lock is taken, and thrown away if an active transfer already has this
        // key.
        Transfer transfer = new Transfer(key, url, new File(path), title);
        synchronized (lock) {
            Transfer old = downloads.get(key);
            if (old != null && isActive(old)) return old;
            // Removing first moves the key to the end of the insertion order, so checkIdle sees it
            // as the latest; a put alone would keep the old place.
            downloads.remove(key);
            downloads.put(key, transfer);
        }
        new Thread(() -> run(transfer), "download-" + key).start();
        return transfer;
    }

    /** Transfer thread body. */
    private void run(Transfer transfer) {
        HttpURLConnection connection = null;
        try {
            // Fails only when a cancel or stop reached the transfer first; the finally block still
            // runs checkIdle.
            if (!setStatus(transfer, "running", "")) return;
            connection = (HttpURLConnection) new URL(transfer.url).openConnection();
            transfer.connection = connection;
            // cancel() may have read the connection before it was stored.
            if (transfer.cancelled || transfer.stopped) return;
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                setStatus(transfer, "failed", "HTTP " + code);
                return;
            }
            long length = Build.VERSION.SDK_INT >= 24 ? connection.getContentLengthLong() : connection.getContentLength();
            // An unknown length of -1 is stored as 0.
            transfer.total = Math.max(length, 0);
            File parent = transfer.file.getParentFile();
            if (parent != null) parent.mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(transfer.file)) {
                byte[] buffer = new byte[64 * 1024];
                int count;
                // The flags are checked before every read of up to 64 KiB, so a stop takes effect
                // within one chunk.
                while (!transfer.cancelled && !transfer.stopped && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    transfer.received += count;
                }
            }
            // After a stop or cancel this does nothing, so the status stays "stopped" or
            // "cancelled" even though the loop ended normally.
            setStatus(transfer, "done", "");
        } catch (IOException e) {
            // Uses the exception's message, or its class name when there is none; like any status,
            // it is ignored once cancel() has run.
            setStatus(transfer, "failed", e.getMessage() != null ? e.getMessage() : e.getClass().getName());
        } finally {
            if (connection != null) connection.disconnect();
            // The stream is closed now, so this delete cannot be undone by a late write.
            if (transfer.cancelled) transfer.file.delete();
            checkIdle();
        }
    }

    /** Sets status and error unless cancel() got there first; returns whether it did. */
    private boolean setStatus(Transfer transfer, String status, String error) {
        synchronized (lock) {
            // cancel() sets its flag and status under the same lock, so once it has run no worker
            // status can replace them.
            if (transfer.cancelled || transfer.stopped) return false;
            transfer.status = status;
            transfer.error = error;
            return true;
        }
    }

    private static boolean isActive(Transfer transfer) {
        return "queued".equals(transfer.status) || "running".equals(transfer.status);
    }

    /** On the main thread: leaves the foreground and stops when idle, else shows the latest title. */
    private void checkIdle() {
        // Posted so that the notification and stopSelf run on the main thread, whatever thread
        // finished the work.
        mainHandler.post(() -> {
            if (instance != this) return;
            Transfer latest = null;
            synchronized (lock) {
                for (Transfer transfer : downloads.values()) {
                    // Keeps the last active transfer in map order, which is the most recently
                    // enqueued.
                    if (isActive(transfer)) latest = transfer;
                }
            }
            if (latest != null) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.notify(NOTIFICATION_ID, notification(latest.title));
            } else {
                leaveForeground();
                // With the id, a start already on its way keeps the service alive.
                stopSelf(lastStartId);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void leaveForeground() {
        // API 24 and later take the flag form; on earlier versions, true also removes the
        // notification.
        if (Build.VERSION.SDK_INT >= 24) stopForeground(STOP_FOREGROUND_REMOVE);
        else stopForeground(true);
    }

    @SuppressWarnings("deprecation")
    private Notification notification(String title) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists is harmless, so this runs on every call; low
            // importance keeps it silent.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Ongoing, so the notification cannot be swiped away while the service is in the
        // foreground.
        return builder.setContentTitle(title)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true)
                .build();
    }
}
