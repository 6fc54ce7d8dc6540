/*
 * Checks the installUpdate call of the main activity with APKs built on the fly. Each APK holds
 * only a manifest with the app's package name and a chosen versionCode, packed by aapt at a fixed
 * system path against the framework resources, so the test needs those files on the machine.
 * install idles until the reply records a value. The expected outcomes are "started" with a
 * launched view intent, "failed", "needs_permission" and the invalid_update error. The intent is
 * read through shadowOf(main).
 */
package com.gotoiptv.gotoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateInstallTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own launched activity.
     */
    private final MainActivity main = Harness.launchMain();

    /** An APK made by aapt from a manifest alone. */
    private static File apk(File dir, int versionCode) throws Exception {
        File tmp = Files.createTempDirectory("apk").toFile();
        File manifest = new File(tmp, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.gotoiptv.gotoplayer\" android:versionCode=\"" + versionCode + "\"/>").getBytes());
        File out = new File(dir, "update" + versionCode + ".apk");
        // -f overwrites an earlier output, -M names the manifest, -I links against the framework
        // resources and -F names the APK to write.
        Process aapt = new ProcessBuilder("/usr/bin/aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath())
                .redirectErrorStream(true).start();
        // A non-zero exit fails the test here, before any install is tried.
        assertEquals(0, aapt.waitFor());
        return out;
    }

    private Harness.Reply install(File file) {
        Harness.Reply reply = Harness.call(main, "installUpdate", Harness.args("path", file.getPath()));
        Harness.idleUntil(() -> !reply.values.isEmpty());
        return reply;
    }

    @Test
    public void newerApkInCacheOpensInstaller() throws Exception {
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // versionCode 2 is expected to count as newer and 1 as not newer.
        File update = apk(main.getCacheDir(), 2);
        byte[] bytes = Files.readAllBytes(update.toPath());
        Harness.Reply reply = install(update);
        assertEquals("[started]", reply.values.toString());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString(), started.getDataString().startsWith("content://com.gotoiptv.gotoplayer.updates/"));
        // Reading the bytes back through the content resolver shows the URI points at the very
        // file that was built.
        try (InputStream in = main.getContentResolver().openInputStream(started.getData())) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void outsideCacheNotNewerAndNoPermission() throws Exception {
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // The files folder is outside the cache, so the call fails.
        assertEquals("[failed]", install(apk(main.getFilesDir(), 2)).values.toString());
        // A folder beside the cache whose name starts with the cache's is outside it too: its file stays.
        File beside = new File(main.getCacheDir().getPath() + "-old");
        beside.mkdirs();
        File besideApk = apk(beside, 1);
        assertEquals("[failed]", install(besideApk).values.toString());
        assertTrue(besideApk.exists());

        File same = apk(main.getCacheDir(), 1);
        Harness.Reply old = install(same);
        assertEquals("invalid_update", old.errorCode);
        assertEquals("not_newer", old.errorMessage);
        // A cached APK that is not newer is removed; the file outside the cache above is not.
        assertFalse(same.exists());

        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(false);
        // With install requests refused, a valid newer APK only asks for permission.
        assertEquals("[needs_permission]", install(apk(main.getCacheDir(), 2)).values.toString());
    }
}
