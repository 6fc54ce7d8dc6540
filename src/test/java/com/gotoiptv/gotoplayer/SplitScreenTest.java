/*
 * Tests the split screen: choosing a second live channel, which pane gets audio, and stepping the
 * second pane with the transport. It also covers promoting that pane to main, closing it, and how
 * both players behave across activity stop and start. split() opens four held streams at a chosen
 * index, and options() reaches the options menu, so each test can go straight into split-screen
 * state. A second pane is offered only for live lists.
 */
package com.gotoiptv.gotoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplitScreenTest {
    static void click(View button) {
        button.performClick();
        Harness.idle();
    }

    static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Harness.idle();
    }

    static void options(Media3PlayerActivity player, String label) {
        // The options button is the last child of the second row inside controlsBar.
        ViewGroup row = (ViewGroup) ((ViewGroup) player.controlsBar).getChildAt(1);
        click(row.getChildAt(row.getChildCount() - 1));
        List<CharSequence> items = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        // The full list is asserted on every call, so a change to the options menu fails here
        // before any item is picked by label.
        assertEquals(Arrays.asList("Audio", "Quality", "Info", "Sleep timer", "Swap audio", "Make second main"), items);
        pick(items.indexOf(label));
    }

    static Media3PlayerActivity split(TestServer server, int index, String rejected) {
        List<String> urls = Arrays.asList(server.hold("/a", 200_000), server.hold("/b", 200_000), server.hold("/c", 200_000), server.hold("/d", 200_000));
        if (rejected != null) {
            // Registered after the URLs are built, so that channel's URL answers 403 instead of
            // serving a held stream.
            server.status(rejected, 403);
        }
        Media3PlayerActivity player = Harness.openPlayer(Harness.launchMain(), new Harness.Reply(), urls, index, true);
        Harness.idleUntil(() -> player.player.getPlaybackState() == 3);
        return player;
    }

    @Test
    public void secondChannelAudioSwapStepsAndClose() throws Exception {
        try (TestServer server = new TestServer()) {
            Media3PlayerActivity player = split(server, 1, null);
            click(player.splitButton);
            assertEquals("Add a second channel", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // The list leaves out the main channel B, so item 1 picks channel C.
            assertEquals(Arrays.asList("Channel A", "Channel C", "Channel D"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
            pick(1);
            assertEquals(View.VISIBLE, player.secondPane.getVisibility());
            assertEquals(server.url("/c"), player.secondaryPlayer.getMediaUrl());
            Harness.idleUntil(() -> player.secondaryPlayer.getPlaybackState() == 3);
            // The second pane starts muted while the main one keeps full volume.
            assertEquals(0f, player.secondaryPlayer.getVolume(), 0f);
            assertEquals(1f, player.player.getVolume(), 0f);

            options(player, "Swap audio");
            assertEquals(1f, player.secondaryPlayer.getVolume(), 0f);
            assertEquals(0f, player.player.getVolume(), 0f);
            assertEquals("Audio: second screen", ShadowToast.getTextOfLatestToast());

            ViewGroup transport = (ViewGroup) player.centerTransport;
            // Steps are next (child 4), then previous (child 0) twice: 2 goes to 3, back to 2,
            // then to 0, passing over 1 because that is the main channel; currentIndex never
            // moves.
            int[] steps = {4, 0, 0};
            int[] expected = {3, 2, 0};
            for (int i = 0; i < steps.length; i++) {
                click(transport.getChildAt(steps[i]));
                assertEquals(expected[i], player.secondaryIndex);
                assertEquals(1, player.currentIndex);
                // Expected URLs come from the index as a letter, so 0 maps to /a and 3 to /d.
                assertEquals(server.url("/" + (char) ('a' + expected[i])), player.secondaryPlayer.getMediaUrl());
            }

            click(player.splitButton);
            assertEquals(View.GONE, player.secondPane.getVisibility());
            // Closing frees the second player entirely and gives the main player its audio back,
            // even after the swap.
            assertNull(player.secondaryPlayer);
            assertEquals(1f, player.player.getVolume(), 0f);
        }
    }

    @Test
    public void notLiveRejectedSecondAndMakeSecondMain() throws Exception {
        try (TestServer server = new TestServer()) {
            List<String> vod = Arrays.asList(server.hold("/v1", 200_000), server.hold("/v2", 200_000));
            Media3PlayerActivity film = Harness.openPlayer(Harness.launchMain(), new Harness.Reply(), vod, 0, false);
            click(film.splitButton);
            // For a non-live list the split button opens no dialog at all.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            Media3PlayerActivity player = split(server, 0, "/b");
            click(player.splitButton);
            pick(0);
            // With main at index 0, item 0 is channel B, whose 403 shows as this status line in
            // the second pane.
            Harness.idleUntil(() -> "The provider rejected the second connection.".equals(player.secondaryStatus.getText().toString()));
            assertEquals(View.VISIBLE, player.secondaryStatus.getVisibility());

            // Next moves the rejected second pane on to channel C while activePane stays 0.
            click(((ViewGroup) player.centerTransport).getChildAt(4));
            Harness.idleUntil(() -> player.secondaryPlayer.getPlaybackState() == 3);
            assertEquals(0, player.activePane);
            options(player, "Make second main");
            // Make second main puts channel C's index and URL on the main player and closes the
            // split.
            assertEquals(2, player.currentIndex);
            assertEquals(server.url("/c"), player.player.getMediaUrl());
            assertNull(player.secondaryPlayer);
            assertEquals(View.GONE, player.secondPane.getVisibility());
        }
    }

    @Test
    public void chosenPaneStaysAndLeavingHoldsBothStreams() throws Exception {
        try (TestServer server = new TestServer()) {
            List<String> urls = Arrays.asList(server.hold("/a", 200_000), server.hold("/b", 200_000));
            MainActivity main = Harness.launchMain();
            Harness.call(main, "openPlayer", Harness.args("names", Arrays.asList("A", "B"), "urls", urls, "ids", Arrays.asList("", ""),
                    "favorites", Arrays.asList(false, false), "index", 0, "live", true));
            ActivityController<Media3PlayerActivity> controller =
                    Robolectric.buildActivity(Media3PlayerActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
            Media3PlayerActivity player = controller.get();
            click(player.splitButton);
            pick(0);
            Harness.idleUntil(() -> player.player.isPlaying() && player.secondaryPlayer.isPlaying());

            // The pane chosen with the D-pad stays chosen when the controls hide by themselves.
            Harness.advance(6000);
            player.secondPane.requestFocus();
            ControlsTest.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
            // DPAD centre while the second pane is focused brings the controls back with focus on
            // play/pause.
            assertTrue(player.playPauseButton.isFocused());
            Harness.advance(6000);
            // When the controls hide again, the second pane is both the active pane and the
            // focused view.
            assertEquals(1, player.activePane);
            assertTrue(player.secondPane.hasFocus());

            controller.pause().stop();
            assertFalse(player.player.isPlaying() || player.secondaryPlayer.isPlaying());
            // While stopped, the second stream fails and the main live feed ends.
            player.secondaryPlayer.setMediaUrl(server.status("/gone", 404));
            player.secondaryPlayer.prepare();
            player.player.setMediaUrl(server.file("/end", new byte[0]));
            player.player.prepare();
            Harness.idleUntil(() -> player.secondaryPlayer.getPlaybackState() == 1 && player.player.getPlaybackState() == 4);
            controller.start();
            // On start, the ended main stream has a retry scheduled and the failed second pane
            // plays again from channel B's URL, not the /gone URL set while stopped.
            assertTrue(player.retryScheduled);
            Harness.idleUntil(() -> player.secondaryPlayer.isPlaying());
            assertEquals(urls.get(1), player.secondaryPlayer.getMediaUrl());
        }
    }
}
