/*
 * Checks channel navigation, play/pause and the My List entry of the player's More menu against
 * TestServer streams, including the automatic advance when a finite item ends. Child 4 of
 * centerTransport acts as the next-channel button throughout.
 */
package com.gotoiptv.gotoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    static void click(ViewGroup group, int child) {
        group.getChildAt(child).performClick();
        Harness.idle();
    }

    static List<CharSequence> moreItems(Media3PlayerActivity player) {
        // The dialog is left open so the caller can click an entry or dismiss it.
        player.moreButton.performClick();
        return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    @Test
    public void nextPlayPauseAndMyList() throws Exception {
        try (TestServer server = new TestServer()) {
            List<String> urls = Arrays.asList(server.hold("/a", 300_000), server.hold("/b", 300_000), server.hold("/c", 300_000));
            Media3PlayerActivity player = Harness.openPlayer(Harness.launchMain(), new Harness.Reply(), urls, 1, false, "", "b-id", "c-id");
            Harness.idleUntil(() -> player.player.getPlaybackState() == 3);
            // Index 1 shows as 2., so titles number channels from one.
            assertEquals("2. Channel B", player.titleText.getText().toString());

            click((ViewGroup) player.centerTransport, 4);
            assertEquals(2, player.currentIndex);
            assertEquals(urls.get(2), player.player.getMediaUrl());
            assertEquals("3. Channel C", player.titleText.getText().toString());
            Harness.idleUntil(() -> player.player.isPlaying());

            // One click both pauses the engine and sets isPaused.
            player.playPauseButton.performClick();
            assertTrue(player.isPaused);
            assertFalse(player.player.isPlaying());

            // Entry 2 offers Add to My List for channel C because it has an id (c-id); tapping it
            // sets favorites[2] and shows a toast.
            assertEquals("♡  Add to My List", moreItems(player).get(2));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertEquals(Boolean.TRUE, player.favorites.get(2));
            assertEquals("Added to My List", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void lastChannelChannelWithoutIdAndEndOfItem() throws Exception {
        try (TestServer server = new TestServer()) {
            List<String> urls = Arrays.asList(server.file("/a", TestServer.bytes(50_000, 3)), server.hold("/b", 300_000), server.hold("/c", 300_000));
            Media3PlayerActivity player = Harness.openPlayer(Harness.launchMain(), new Harness.Reply(), urls, 0, false, "", "", "c-id");
            // The first item ends: the next URL plays.
            Harness.idleUntil(() -> player.currentIndex == 1 && player.player.getPlaybackState() == 3);
            // Channel B has an empty id, so its More menu lists only two entries and no My List
            // item.
            assertEquals(2, moreItems(player).size());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            // From index 1 the first next reaches the last channel and the second leaves it there,
            // so currentIndex and the URL stay at channel C.
            click((ViewGroup) player.centerTransport, 4);
            click((ViewGroup) player.centerTransport, 4);
            assertEquals(2, player.currentIndex);
            assertEquals(urls.get(2), player.player.getMediaUrl());
        }
    }
}
