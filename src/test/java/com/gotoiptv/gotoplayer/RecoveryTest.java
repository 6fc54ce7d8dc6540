/*
 * Covers how the player recovers from stream failures. Timed retries walk delayTable before the
 * error panel shows, and HTTP statuses are put into words. The second pane is closed to free a
 * connection, and watchdogs catch missing frames, stalled live streams and slow-starting live
 * streams. Network changes trigger a reconnect. TestServer routes count requests so each check can
 * prove how many reconnects happened, while Harness.advance moves the simulated clock across each
 * wait.
 */
package com.gotoiptv.gotoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import app.media.InvalidResponseCodeException;
import app.media.PlayerError;
import app.media.PlayerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    static Media3PlayerActivity open(boolean live, String... urls) {
        // ids is an array of nulls as long as urls; waiting for retryScheduled as well lets open
        // return for streams that never get to state 3.
        Media3PlayerActivity player = Harness.openPlayer(Harness.launchMain(), new Harness.Reply(), Arrays.asList(urls), 0, live, new String[urls.length]);
        Harness.idleUntil(() -> player.player.getPlaybackState() == 3 || player.retryScheduled);
        return player;
    }

    static String badge(Media3PlayerActivity player) {
        // A hidden badge reads as an empty string, so stale text left in a GONE badge does not
        // count.
        return player.bufferingBadge.getVisibility() == View.VISIBLE ? player.bufferingBadge.getText().toString() : "";
    }

    @Test
    public void failingChannelIsRetriedAfterEachWaitThenShowsRetry() throws Exception {
        try (TestServer server = new TestServer()) {
            AtomicInteger hits = new AtomicInteger();
            String url = server.route("/a", exchange -> {
                hits.incrementAndGet();
                exchange.sendResponseHeaders(500, -1);
            });
            Media3PlayerActivity player = open(true, url);
            for (long wait : Media3PlayerActivity.delayTable) {
                int before = hits.get();
                assertTrue(player.retryScheduled);
                // The badge counts the wait in whole seconds by integer division, e.g. a 4000 ms
                // entry reads Retrying in 4 s….
                assertTrue(badge(player), badge(player).endsWith("(HTTP 500).\nRetrying in " + wait / 1000 + " s…"));
                Harness.advance(wait);
                Harness.idleUntil(() -> player.retryScheduled || player.errorShown);
                // Each wait in the table produces exactly one new request, which either
                // reschedules or, after the last entry, shows the error panel with the status
                // code.
                assertEquals(before + 1, hits.get());
            }
            assertEquals(View.VISIBLE, player.errorPanel.getVisibility());
            assertTrue(player.errorText.getText().toString().contains("500"));

            // Re-registering /a with a held stream makes the next request succeed, so the retry
            // button (panel child 1) hides the panel and playback reaches state 3.
            server.hold("/a", 300_000);
            ((ViewGroup) player.errorPanel).getChildAt(1).performClick();
            assertEquals(View.GONE, player.errorPanel.getVisibility());
            Harness.idleUntil(() -> player.player.getPlaybackState() == 3);
        }
    }

    @Test
    public void httpErrorWordsAndTooManyStreams() throws Exception {
        assertEquals("The provider refused this stream (HTTP 403). Check the subscription.",
                Media3PlayerActivity.describeError(new PlayerError("X", new InvalidResponseCodeException(403, ""))));
        assertEquals("This stream was not found on the provider (HTTP 404).",
                Media3PlayerActivity.describeError(new PlayerError("X", new InvalidResponseCodeException(404, ""))));
        // The status is found even when the response-code exception is only the cause of another
        // exception.
        assertEquals(Integer.valueOf(502), Media3PlayerActivity.httpStatusOf(new PlayerError("X", new IOException(new InvalidResponseCodeException(502, "")))));

        try (TestServer server = new TestServer()) {
            AtomicInteger hits = new AtomicInteger();
            byte[] shortFeed = TestServer.bytes(20_000, 4);
            String main = server.route("/a", exchange -> {
                // Only the first request gets the 20,000-byte feed; from the second request on,
                // the server answers 429.
                if (hits.getAndIncrement() == 0) {
                    exchange.sendResponseHeaders(200, shortFeed.length);
                    exchange.getResponseBody().write(shortFeed);
                } else {
                    exchange.sendResponseHeaders(429, -1);
                }
            });
            Media3PlayerActivity player = open(true, main, server.hold("/b", 300_000), server.hold("/c", 300_000));
            player.splitButton.performClick();
            // The second-channel list leaves out the current channel 0, so item 1 is channel C at
            // index 2.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertEquals(2, player.secondaryIndex);
            Harness.idleUntil(() -> player.secondaryPlayer.getPlaybackState() == 3 && player.retryScheduled);
            // The live feed ended; after the wait the main stream answers 429.
            Harness.advance(Media3PlayerActivity.delayTable[0]);
            Harness.idleUntil(() -> player.secondaryPlayer.getPlaybackState() == 1);
            assertEquals(2, hits.get());
            // The 429 on the main retry closes the second player (state 1) with this message, and
            // the main stream keeps retrying after delayTable[1].
            assertEquals("Closed to free a connection for the main screen.", player.secondaryStatus.getText().toString());
            assertTrue(player.retryScheduled);
            Harness.advance(Media3PlayerActivity.delayTable[1]);
            Harness.idleUntil(() -> hits.get() >= 3);
        }
    }

    @Test
    public void watchdogFindsMissingFramesAndLiveStall() throws Exception {
        try (TestServer server = new TestServer()) {
            Media3PlayerActivity tv = open(false, server.hold("/a", 300_000));
            // Clearing firstFrameRendered by hand fakes a decoder that never drew; 16 s later the
            // frame watchdog reports it and schedules a retry.
            tv.firstFrameRendered = false;
            Harness.advance(16_000);
            assertTrue(badge(tv), badge(tv).startsWith("Video frames were not rendered on this TV."));
            assertTrue(tv.retryScheduled);

            Media3PlayerActivity live = open(true, server.hold("/b", 1000));
            Harness.advance(46_000);
            // At 46 s the 1000-byte live stream is buffering (state 2) but not yet reported as
            // stopped; the stall message appears by 65 s.
            assertEquals(2, live.player.getPlaybackState());
            assertFalse(badge(live).contains("stopped"));
            Harness.advance(19_000);
            assertTrue(badge(live), badge(live).startsWith("The live stream stopped sending data."));

            // Headers, then no bytes: the live buffer is being built until the start check gives up.
            Media3PlayerActivity silent = Harness.openPlayer(Harness.launchMain(), new Harness.Reply(), Arrays.asList(server.hold("/c", 0)), 0, true);
            Harness.advance(1000);
            // A zero-byte hold gives headers and no data, so the badge first says the live buffer
            // is being built, then by 61 s reports a slow start.
            assertEquals("Building live buffer…", badge(silent));
            Harness.advance(60_000);
            assertTrue(badge(silent), badge(silent).startsWith("The provider took too long to start this stream."));
        }
    }

    @Test
    public void networkChangeReconnectsOnceAndErrorWhileStoppedIsIgnored() throws Exception {
        CountDownLatch end = new CountDownLatch(1);
        // Resources close in reverse order, so release counts the latch down first, freeing
        // handlers blocked in await before the server closes.
        try (TestServer server = new TestServer(); AutoCloseable release = end::countDown) {
            AtomicInteger hits = new AtomicInteger();
            String url = server.route("/a", exchange -> {
                hits.incrementAndGet();
                // A length of 0 asks the JDK server for a chunked body, so the response stays open
                // after the first 1000 bytes until the latch is released.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(TestServer.bytes(1000, 1));
                exchange.getResponseBody().flush();
                end.await(60, TimeUnit.SECONDS);
            });
            MainActivity main = Harness.launchMain();
            Harness.call(main, "openPlayer", Harness.args("names", Arrays.asList("A"), "urls", Arrays.asList(url), "ids", Arrays.asList(""),
                    "favorites", Arrays.asList(false), "index", 0, "live", true));
            ActivityController<Media3PlayerActivity> controller =
                    Robolectric.buildActivity(Media3PlayerActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
            Media3PlayerActivity player = controller.get();
            Harness.idleUntil(() -> player.player.getPlaybackState() == 3);

            ConnectivityManager.NetworkCallback callback =
                    shadowOf(player.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().iterator().next();
            callback.onAvailable(ShadowNetwork.newInstance(1));
            // Two networks reported back to back must lead to one reconnect: hits reaches 2 after
            // 4 s and is still 2 after another 4 s.
            callback.onAvailable(ShadowNetwork.newInstance(2));
            Harness.advance(4000);
            Harness.idleUntil(() -> hits.get() == 2 && player.player.getPlaybackState() == 3);
            Harness.advance(4000);
            Harness.idleUntil(() -> player.player.getPlaybackState() == 3);
            assertEquals(2, hits.get());

            // With the activity stopped, an error delivered to the player's listeners must neither
            // schedule a retry nor show the error panel.
            controller.pause().stop();
            AtomicInteger errors = new AtomicInteger();
            player.player.addListener(new PlayerListener() {
                @Override
                public void onPlayerError(PlayerError error) {
                    errors.incrementAndGet();
                }
            });
            player.player.setMediaUrl(server.status("/gone", 404));
            player.player.prepare();
            Harness.idleUntil(() -> errors.get() == 1);
            assertFalse(player.retryScheduled);
            assertEquals(View.GONE, player.errorPanel.getVisibility());
        }
    }
}
