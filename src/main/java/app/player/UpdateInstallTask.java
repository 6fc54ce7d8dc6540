/*
 * Runs on the UI thread to finish an update install and answer a Flutter method call. The
 * constructor taking a MainActivity selects mode 0. Mode 0 either reports a verification error, or
 * opens the package installer or the unknown-sources settings and then sends a status string. The
 * other constructor selects mode 1, which only forwards url, path and context as the error code,
 * message and details to the callback's MethodChannel.Result.
 */
package app.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.gotoiptv.gotoplayer.MainActivity;

import java.io.File;

import callback.UrlCallback;
import io.flutter.plugin.common.MethodChannel;

public final class UpdateInstallTask implements Runnable {
    public final int mode;
    public final UrlCallback callback;
    public final String url;
    public final String path;
    public final Object context;

    public UpdateInstallTask(UrlCallback callback, String url, String path, Object context) {
        this.mode = 1;
        this.callback = callback;
        this.url = url;
        this.path = path;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                    UrlCallback result = this.callback;
                    MainActivity mainActivity = (MainActivity) this.context;
                    String url = this.url;
                    // In mode 0, url carries the error text from the update check. Any non-null
                    // text ends the call with an "invalid_update" error and no status.
                    if (url != null) {
                        result.error("invalid_update", url, null);
                        return;
                    }
                    String status = "failed";
                    File file = new File(this.path);
                    if (file.isFile()) {
                        String canonicalPath = file.getCanonicalPath();
                        String cacheDirPath = mainActivity.getCacheDir().getCanonicalPath();
                        // The file is checked again here because this task can receive a path that
                        // failed the cache-directory test; such a path keeps the status "failed".
                        if (canonicalPath.startsWith(cacheDirPath + File.separator)) {
                            // Below API 26 no permission check is made. From API 26 the installer
                            // opens only when the app may request package installs; otherwise this
                            // package's unknown-sources settings screen opens and
                            // "needs_permission" is returned.
                            if (Build.VERSION.SDK_INT < 26 || mainActivity.getPackageManager().canRequestPackageInstalls()) {
                                try {
                                    // The authority is the package name plus ".updates".
                                    // getUriForFile throws when no matching FileProvider covers
                                    // the file, which yields "failed".
                                    Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".updates", file);
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    intent.addFlags(1);
                                    intent.addFlags(268435456);
                                    mainActivity.startActivity(intent);
                                    status = "started";
                                } catch (Exception e) {
                                    status = "failed";
                                }
                            } else {
                                try {
                                    mainActivity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + mainActivity.getPackageName())));
                                    status = "needs_permission";
                                } catch (Exception e) {
                                    status = "failed";
                                }
                            }
                        }
                    }
                    // Each mode-0 path that reaches this line sends exactly one success:
                    // "started", "needs_permission" or "failed".
                    result.success(status);
                    return;
                default:
                    MethodChannel.Result delegate = this.callback.result;
                    delegate.error(this.url, this.path, this.context);
                    return;
            }
        } catch (Throwable thrown) {
            // An IOException from getCanonicalPath propagates unchanged through sneakyThrow, so no
            // status is sent.
            throw sneakyThrow(thrown);
        }
    }

    public UpdateInstallTask(String url, UrlCallback callback, MainActivity mainActivity, String path) {
        this.mode = 0;
        this.url = url;
        this.callback = callback;
        this.context = mainActivity;
        this.path = path;
    }

    // Rethrows checked exceptions (such as IOException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
