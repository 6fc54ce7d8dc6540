/*
 * Turns map-shaped requests into DownloadTransferService intents and reads the service's state
 * back. enqueueDownload validates a request and sends an ENQUEUE intent. listDownloads and
 * cancelAllDownloads reach the running service through its static instance and copy its data while
 * holding its lock. nextIndexInRange is a standalone index helper.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gotoiptv.gotoplayer.DownloadTransferService;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DownloadHelper {
    /**
     * 45 s minimum and 120 s maximum buffer, 4 s to start playback, 15 s after a rebuffer and a 15
     * s back buffer retained from keyframes.
     */
    public static final BufferDurations defaultBufferDurations = new BufferDurations(45000, 120000, 4000, 15000, 15000, true);

    /**
     * Returns true only once the intent is sent. Any of these gives false with nothing started: a
     * missing or non-String key, url or path; an unparseable url; a non-http(s) protocol; or a key
     * rejected by keyRegex.
     */
    public static boolean enqueueDownload(Context context, Map map) {
        int length;
        Object keyValue = map.get("key");
        String key = keyValue instanceof String ? (String) keyValue : null;
        if (key != null) {
            Object urlValue = map.get("url");
            String url = urlValue instanceof String ? (String) urlValue : null;
            if (url != null) {
                Object pathValue = map.get("path");
                String path = pathValue instanceof String ? (String) pathValue : null;
                if (path != null) {
                    String protocol;
                    try {
                        protocol = new URL(url).getProtocol();
                    } catch (Exception e) {
                        return false;
                    }
                    if (DownloadTransferService.keyRegex.matcher(key).matches() && ("http".equals(protocol) || "https".equals(protocol))) {
                        Intent intent = new Intent(context, (Class<?>) DownloadTransferService.class);
                        intent.setAction("com.gotoiptv.gotoplayer.download.ENQUEUE");
                        intent.putExtra("key", key);
                        intent.putExtra("url", url);
                        intent.putExtra("path", path);
                        Object titleValue = map.get("title");
                        String title = titleValue instanceof String ? (String) titleValue : null;
                        if (title == null) {
                            title = "Media download";
                        }
                        // Titles are cut to at most 80 characters: a 100-character title keeps its
                        // first 80, and a 30-character one stays whole. A missing title becomes
                        // "Media download".
                        String shortTitle = title.substring(0, 80 <= (length = title.length()) ? 80 : length);
                        intent.putExtra("title", shortTitle);
                        // From API 26 the service is started with startForegroundService; below
                        // that, startService is used.
                        if (Build.VERSION.SDK_INT >= 26) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns one LinkedHashMap per transfer, holding key, status, received, total and error in
     * that order. The list is built under the service lock. With no service instance, an empty
     * immutable list is returned.
     */
    public static List listDownloads() {
        List downloads;
        DownloadTransferService downloadTransferService = DownloadTransferService.instance;
        if (downloadTransferService != null) {
            synchronized (downloadTransferService.lock) {
                Collection values = downloadTransferService.downloads.values();
                downloads = new ArrayList(values.size());
                Iterator it = values.iterator();
                while (it.hasNext()) {
                    Transfer entry = (Transfer) it.next();
                    Map item = new LinkedHashMap();
                    item.put("key", entry.key);
                    item.put("status", entry.status);
                    item.put("received", entry.received);
                    item.put("total", entry.total);
                    item.put("error", entry.error);
                    downloads.add(item);
                }
            }
        } else {
            downloads = Collections.emptyList();
        }
        return downloads;
    }

    // Steps one position in the given direction, skipping the excluded index; null when out of range.
    public static Integer nextIndexInRange(int currentIndex, int excludedIndex, int direction, int itemCount) {
        // Example: current 2, excluded 3, direction +1 and count 5 steps to 3, skips it and
        // returns 4. Current 3 with excluded 4 steps past 4 to 5 and returns null. A zero
        // direction or a non-positive count returns null at once.
        if (direction == 0 || itemCount <= 0) {
            return null;
        }
        int step = direction > 0 ? 1 : -1;
        int index = currentIndex;
        while (true) {
            index += step;
            // The loop repeats only while it lands on the excluded index inside the range, so it
            // runs at most twice.
            if (index < 0 || index >= itemCount || index != excludedIndex) {
                break;
            }
        }
        if (index < 0 || index >= itemCount) {
            return null;
        }
        return Integer.valueOf(index);
    }

    public static void cancelAllDownloads() {
        DownloadTransferService downloadTransferService = DownloadTransferService.instance;
        if (downloadTransferService != null) {
            List keys;
            // Keys are copied under the lock and cancelled afterwards, so cancel can change the
            // map without disturbing this iteration.
            synchronized (downloadTransferService.lock) {
                Set keySet = downloadTransferService.downloads.keySet();
                keys = new ArrayList(keySet);
            }
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                downloadTransferService.cancel((String) it.next(), false);
            }
        }
    }
}
