/*
 * Connects the Flutter side to native features: every call on CHANNEL has its Result wrapped in a
 * UrlCallback and is dispatched by method name. A prompt replies once, from whichever dialog
 * listener answers first. Update checks run on a one-thread executor, and download calls go to
 * DownloadHelper. openPlayer keeps its callback in playerCallback until onActivityResult delivers
 * the player's result code.
 */
package com.gotoiptv.gotoplayer;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.player.BackgroundTask;
import app.player.ChannelChoiceListener;
import app.player.DownloadHelper;
import app.player.PlayerDismissListener;
import app.player.UrlDialogCancelListener;
import app.player.UrlDialogConfirmListener;
import app.player.UrlDialogShowListener;
import app.player.UrlEditorActionListener;
import callback.UrlCallback;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hosts the Flutter app and answers its channel {@code com.gotoiptv.gotoplayer/native}: URL prompt,
 * update install, downloads and the player. Every reply goes through a {@link UrlCallback}.
 */
public class MainActivity extends FlutterActivity {
    public static final String CHANNEL = "com.gotoiptv.gotoplayer/native";
    /**
     * The request code that onActivityResult matches to route the player's result to
     * playerCallback.
     */
    public static final int PLAYER_REQUEST = 6204;

    // Checks update files off the main thread; daemon, so a host's JVM can still exit.
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "update-check");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * The reply owed to the last openPlayer call; openPlayer sets it and onActivityResult clears
     * it when answering.
     */
    private UrlCallback playerCallback;

    @Override
    public void configureFlutterEngine(FlutterEngine engine) {
        // Each incoming Result is wrapped before dispatch, so handlers can answer from any thread.
        new MethodChannel(engine.getDartExecutor(), CHANNEL).setMethodCallHandler(
                (call, result) -> onMethodCall(call, new UrlCallback(result)));
    }

    private void onMethodCall(MethodCall call, UrlCallback callback) {
        switch (call.method) {
            case "promptUrl":
                promptUrl(call.argument("title"), call.argument("text"), callback);
                break;
            case "installUpdate":
                // A missing path names no file, which the tasks answer with "failed".
                String path = call.argument("path");
                // Tasks run one at a time, in call order, on the executor's single thread.
                executor.execute(new BackgroundTask(this, path == null ? "" : path, callback, 0));
                break;
            case "enqueueDownload":
                // Non-Map arguments answer false without reaching DownloadHelper.
                callback.success(call.arguments instanceof Map && DownloadHelper.enqueueDownload(this, (Map) call.arguments));
                break;
            case "listDownloads":
                callback.success(DownloadHelper.listDownloads());
                break;
            case "cancelAllDownloads":
                DownloadHelper.cancelAllDownloads();
                // Replies null once the helper has returned.
                callback.success(null);
                break;
            case "openPlayer":
                openPlayer(call, callback);
                break;
            default:
                callback.notImplemented();
        }
    }

    /** Asks for a URL; the reply is the text (possibly ""), or null when the dialog is left. */
    private void promptUrl(String title, String text, UrlCallback callback) {
        // One flag and one callback are shared by all the listeners below, and submitUrl lets only
        // the first answer through.
        AtomicBoolean answered = new AtomicBoolean();
        EditText field = new EditText(this);
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A null text starts the field empty.
        field.setText(text == null ? "" : text);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(field)
                .setPositiveButton(android.R.string.ok, new UrlDialogConfirmListener(field, answered, callback))
                .setNegativeButton(android.R.string.cancel, new ChannelChoiceListener(0, answered, callback))
                .create();
        dialog.setOnCancelListener(new UrlDialogCancelListener(answered, callback));
        dialog.setOnDismissListener(new PlayerDismissListener(0, answered, callback));
        field.setOnEditorActionListener(new UrlEditorActionListener(field, dialog, answered, callback));
        dialog.setOnShowListener(new UrlDialogShowListener(dialog, field, this));
        dialog.show();
    }

    /** Replies with text the first time it is called for a prompt; later calls do nothing. */
    public static void submitUrl(AtomicBoolean answered, UrlCallback callback, String text) {
        // compareAndSet makes the check and the claim one step, so two listeners firing together
        // still reply only once.
        if (answered.compareAndSet(false, true)) {
            callback.success(text);
        }
    }

    public static void deliverTextInput(AtomicBoolean answered, UrlCallback callback, String text) {
        submitUrl(answered, callback, text);
    }

    /**
     * Null when file is an APK of this package with a higher version code than the installed one,
     * else "unreadable", "wrong_package" or "not_newer".
     */
    public String checkUpdateFile(File file) {
        PackageManager manager = getPackageManager();
        // Null when the file cannot be parsed as a package archive.
        PackageInfo archive = manager.getPackageArchiveInfo(file.getPath(), 0);
        if (archive == null) {
            return "unreadable";
        }
        if (!getPackageName().equals(archive.packageName)) {
            return "wrong_package";
        }
        try {
            PackageInfo installed = manager.getPackageInfo(getPackageName(), 0);
            // An archive at 42 over an installed 41 gives null; 41 over 41 gives "not_newer".
            return versionOf(archive) > versionOf(installed) ? null : "not_newer";
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("This package is not installed", e);
        }
    }

    @SuppressWarnings("deprecation") // versionCode is the only one before API 28
    private static long versionOf(PackageInfo info) {
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    /** Starts the player; the reply is its result code, sent when it closes. */
    private void openPlayer(MethodCall call, UrlCallback callback) {
        List<?> urls = list(call.argument("urls"));
        List<?> favorites = list(call.argument("favorites"));
        ArrayList<String> names = strings(call.argument("names"), null);
        Object indexValue = call.argument("index");
        // A missing or non-numeric index means 0.
        int index = indexValue instanceof Number ? ((Number) indexValue).intValue() : 0;
        boolean[] flags = new boolean[names.size()];
        // Flags follow names: names A, B, C with favorites [true] give [true, false, false];
        // favorites past the end of names are dropped.
        for (int i = 0; i < flags.length && i < favorites.size(); i++) {
            flags[i] = Boolean.TRUE.equals(favorites.get(i));
        }
        // An index outside urls sends an empty streamUrl.
        Object url = index >= 0 && index < urls.size() ? urls.get(index) : null;
        // Null url entries stay null in sourceUrls, while null ids become empty strings; isLive is
        // set only by a Boolean true.
        Intent intent = new Intent(this, Media3PlayerActivity.class)
                .putStringArrayListExtra("channels", names)
                .putStringArrayListExtra("sourceUrls", strings(urls, null))
                .putExtra("streamUrl", url == null ? "" : url.toString())
                .putStringArrayListExtra("channelIds", strings(call.argument("ids"), ""))
                .putExtra("favorites", flags)
                .putExtra("index", index)
                .putExtra("isLive", Boolean.TRUE.equals(call.argument("live")));
        // A player result still owed is answered with RESULT_CANCELED first, so the earlier Dart
        // call is not left waiting.
        if (playerCallback != null) {
            playerCallback.success(RESULT_CANCELED);
        }
        playerCallback = callback;
        startActivityForResult(intent, PLAYER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before replying, so a second result for the same request finds nothing to
        // answer.
        if (requestCode == PLAYER_REQUEST && playerCallback != null) {
            UrlCallback callback = playerCallback;
            playerCallback = null;
            callback.success(resultCode);
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown lets an update check that is already queued finish, but takes no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    private static List<?> list(Object value) {
        // Anything but a List, null included, reads as empty.
        return value instanceof List ? (List<?>) value : new ArrayList<>();
    }

    // The entries as strings; null entries become ifNull.
    private static ArrayList<String> strings(Object value, String ifNull) {
        ArrayList<String> out = new ArrayList<>();
        for (Object item : list(value)) {
            out.add(item == null ? ifNull : item.toString());
        }
        return out;
    }
}
