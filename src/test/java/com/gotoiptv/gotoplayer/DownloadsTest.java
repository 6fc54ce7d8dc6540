/*
 * Exercises the download channel methods end to end. enqueueDownload is called from the Flutter
 * side, and the native side starts the foreground DownloadTransferService. Real HTTP transfers run
 * from TestServer into a temporary folder, and listDownloads and cancelAllDownloads report status.
 * Robolectric does not run a started service by itself, so enqueue plays the system's part and
 * feeds every start intent into one shared ServiceController, which the @After hook destroys.
 */
package com.gotoiptv.gotoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * One controller per test, created on the first accepted enqueue and reused with each later
     * intent, so both downloads run in the same service instance; startId gives each startCommand
     * a fresh, rising id.
     */
    private ServiceController<DownloadTransferService> service;
    private int startId;

    @After
    public void destroyService() {
        if (service != null) service.destroy();
    }

    /** enqueueDownload as Flutter calls it; as the system, runs the service it started (only when it replied true). */
    private Object enqueue(MainActivity main, String key, String url, String path) {
        Object reply = Harness.call(main, "enqueueDownload", Harness.args("key", key, "url", url, "path", path, "title", "T-" + key)).values.get(0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A true reply must come with a started service and a false reply without one, so a
        // rejected download that still starts the service fails here.
        assertEquals(reply, intent != null);
        if (intent != null) {
            service = service == null ? Robolectric.buildService(DownloadTransferService.class, intent).create() : service.withIntent(intent);
            service.startCommand(0, ++startId);
        }
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> download(MainActivity main, int index) {
        // The index follows listDownloads order, which these tests see as enqueue order with
        // rejected keys left out.
        return ((List<Map<String, Object>>) Harness.call(main, "listDownloads", null).values.get(0)).get(index);
    }

    private static Map<String, Object> done(String key, long size) {
        return Harness.args("key", key, "status", "done", "received", size, "total", size, "error", "");
    }

    @Test
    public void twoDownloadsEndDoneOnDiskAndTheServiceStopsItself() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity main = Harness.launchMain();
            byte[] a = TestServer.bytes(300_000, 1);
            byte[] b = TestServer.bytes(300_000, 2);
            // The new/sub folders do not exist yet, so a successful read-back shows the transfer
            // created the parent directories.
            File fileA = new File(temp.getRoot(), "new/sub/a.bin");
            File fileB = new File(temp.getRoot(), "new/sub/b.bin");
            assertEquals(true, enqueue(main, "a", server.file("/a.bin", a), fileA.getPath()));
            // The foreground notification title is the title argument, which enqueue builds as T-
            // plus the key.
            Notification shown = shadowOf(service.get()).getLastForegroundNotification();
            assertEquals("T-a", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(true, enqueue(main, "b", server.file("/b.bin", b), fileB.getPath()));
            Harness.idleUntil(() -> "done".equals(download(main, 0).get("status")) && "done".equals(download(main, 1).get("status")));
            assertEquals(Arrays.asList(done("a", a.length), done("b", b.length)), Harness.call(main, "listDownloads", null).values.get(0));
            assertArrayEquals(a, Files.readAllBytes(fileA.toPath()));
            assertArrayEquals(b, Files.readAllBytes(fileB.toPath()));
            // After both finish, the service stops itself and leaves the foreground; idleUntil is
            // needed because the transfers end on worker threads.
            Harness.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
            assertTrue(shadowOf(service.get()).isForegroundStopped());
        }
    }

    @Test
    public void failuresRejectionsAndCancelAll() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity main = Harness.launchMain();
            String dir = temp.getRoot().getPath();
            assertEquals(true, enqueue(main, "missing", server.status("/missing", 404), dir + "/missing.bin"));
            Harness.idleUntil(() -> "failed".equals(download(main, 0).get("status")));
            // A 404 ends as failed with some non-empty error text rather than as done.
            assertFalse(((String) download(main, 0).get("error")).isEmpty());

            // A key containing .. and a non-HTTP URL are both refused: the reply is false, no
            // service start follows, and neither enters the list.
            assertEquals(false, enqueue(main, "../x", server.file("/x", new byte[1]), dir + "/x"));
            assertEquals(false, enqueue(main, "ftp", "ftp://127.0.0.1/x", dir + "/ftp"));

            File slow = new File(dir, "slow.bin");
            assertEquals(true, enqueue(main, "slow", server.slow("/slow"), slow.getPath()));
            // Index 1 is slow because the two rejected keys were never listed; waiting for
            // received above 0 makes the cancel hit a transfer already in progress.
            Harness.idleUntil(() -> (Long) download(main, 1).get("received") > 0);
            // cancelAllDownloads answers success with null; the cancelled transfer keeps status
            // cancelled and its partial file is removed.
            assertNull(Harness.call(main, "cancelAllDownloads", null).values.get(0));
            assertEquals("cancelled", download(main, 1).get("status"));
            assertFalse(slow.exists());
        }
    }
}
