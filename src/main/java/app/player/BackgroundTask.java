/*
 * Checks a downloaded update file on a worker thread and hands the result to the UI thread. The
 * constructor stores an untyped target, payload and callback plus a task id, and run() casts them
 * according to the id. Only id 0 has a case: target is the MainActivity, payload the file path and
 * callback the UrlCallback. Any other id returns without doing anything.
 */
package app.player;


import com.gotoiptv.gotoplayer.MainActivity;

import java.io.File;

import callback.UrlCallback;

public final class BackgroundTask implements Runnable {
    public final int taskId;
    public final Object target;
    public final Object payload;
    public final Object callback;

    public BackgroundTask(Object target, Object payload, Object callback, int taskId) {
        this.taskId = taskId;
        this.target = target;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            switch (this.taskId) {
                case 0:
                    MainActivity activity = (MainActivity) this.target;
                    String update = (String) this.payload;
                    UrlCallback callback = (UrlCallback) this.callback;
                    String error = null;
                    File file = new File(update);
                    if (file.isFile()) {
                        String canonicalPath = file.getCanonicalPath();
                        String cacheDirPath = activity.getCacheDir().getCanonicalPath();
                        // The separator is appended so that only files inside the cache directory
                        // pass. A sibling such as cache2/x, or the cache directory itself, fails
                        // the prefix test.
                        if (canonicalPath.startsWith(cacheDirPath + File.separator)) {
                            error = "unreadable";
                            try {
                                error = activity.checkUpdateFile(file);
                            } catch (Exception e) {
                                // a failed check keeps "unreadable"
                            }
                            // A non-null error deletes the file, including when checkUpdateFile
                            // threw and "unreadable" remained.
                            if (error != null) {
                                file.delete();
                            }
                        }
                    }
                    // error stays null when the path is not a file or lies outside the cache.
                    // UpdateInstallTask then repeats the location check and reports "failed".
                    activity.runOnUiThread(new UpdateInstallTask(error, callback, activity, update));
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as IOException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
