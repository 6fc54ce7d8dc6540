package com.gotoiptv.gotoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        ViewGroup row = (ViewGroup) ((ViewGroup) player.controlsBar).getChildAt(1);
        click(row.getChildAt(row.getChildCount() - 1));
        List<CharSequence> items = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        assertEquals(Arrays.asList("Audio", "Quality", "Info", "Sleep timer", "Swap audio", "Make second main"), items);
        pick(items.indexOf(label));
    }

    static Media3PlayerActivity split(TestServer server, int index, String rejected) {
        List<String> urls = Arrays.asList(server.hold("/a", 200_000), server.hold("/b", 200_000), server.hold("/c", 200_000), server.hold("/d", 200_000));
        if (rejected != null) {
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
            assertEquals(Arrays.asList("Channel A", "Channel C", "Channel D"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
            pick(1);
            assertEquals(View.VISIBLE, player.secondPane.getVisibility());
            assertEquals(server.url("/c"), player.secondaryPlayer.getMediaUrl());
            Harness.idleUntil(() -> player.secondaryPlayer.getPlaybackState() == 3);
            assertEquals(0f, player.secondaryPlayer.getVolume(), 0f);
            assertEquals(1f, player.player.getVolume(), 0f);

            options(player, "Swap audio");
            assertEquals(1f, player.secondaryPlayer.getVolume(), 0f);
            assertEquals(0f, player.player.getVolume(), 0f);
            assertEquals("Audio: second screen", ShadowToast.getTextOfLatestToast());

            ViewGroup transport = (ViewGroup) player.centerTransport;
            int[] steps = {4, 0, 0};
            int[] expected = {3, 2, 0};
            for (int i = 0; i < steps.length; i++) {
                click(transport.getChildAt(steps[i]));
                assertEquals(expected[i], player.secondaryIndex);
                assertEquals(1, player.currentIndex);
                assertEquals(server.url("/" + (char) ('a' + expected[i])), player.secondaryPlayer.getMediaUrl());
            }

            click(player.splitButton);
            assertEquals(View.GONE, player.secondPane.getVisibility());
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
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            Media3PlayerActivity player = split(server, 0, "/b");
            click(player.splitButton);
            pick(0);
            Harness.idleUntil(() -> "The provider rejected the second connection.".equals(player.secondaryStatus.getText().toString()));
            assertEquals(View.VISIBLE, player.secondaryStatus.getVisibility());

            click(((ViewGroup) player.centerTransport).getChildAt(4));
            Harness.idleUntil(() -> player.secondaryPlayer.getPlaybackState() == 3);
            assertEquals(0, player.activePane);
            options(player, "Make second main");
            assertEquals(2, player.currentIndex);
            assertEquals(server.url("/c"), player.player.getMediaUrl());
            assertNull(player.secondaryPlayer);
            assertEquals(View.GONE, player.secondPane.getVisibility());
        }
    }
}
