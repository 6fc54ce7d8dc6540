/*
 * Decorates a channel Result so replies reach it on the main thread. Each method posts one step to
 * a main-looper Handler, so replies keep the order in which they were made.
 */
package callback;

import android.os.Handler;
import android.os.Looper;

import app.player.UpdateInstallTask;

import io.flutter.plugin.common.MethodChannel;

/**
 * Wraps a channel's Result and delivers every reply on the main thread, whatever thread answers.
 */
public final class UrlCallback implements MethodChannel.Result {
    /** The wrapped result. */
    public final MethodChannel.Result result;

    /**
     * Bound to the main looper, whatever thread constructs the wrapper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UrlCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void success(Object value) {
        // The value is captured now and sent when the main thread runs the post.
        handler.post(() -> result.success(value));
    }

    /** Posts an UpdateInstallTask in mode 1, which forwards the error to the wrapped result. */
    @Override
    public void error(String code, String message, Object details) {
        handler.post(new UpdateInstallTask(this, code, message, details));
    }

    @Override
    public void notImplemented() {
        handler.post(result::notImplemented);
    }
}
