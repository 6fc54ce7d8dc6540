/*
 * Checks the launch path: the player opens on two local streams that each send 200,000 bytes and
 * then stay open, so loading never ends. Once state 3 (ready) is reached, it must be playing and
 * titled after the first channel.
 */
package com.gotoiptv.gotoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsMainAndOpenPlayerPlaysTheFirstChannel() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity main = Harness.launchMain();
            Media3PlayerActivity player = Harness.openPlayer(main, new Harness.Reply(),
                    Arrays.asList(server.hold("/a.ts", 200_000), server.hold("/b.ts", 200_000)), 0, true);
            Harness.idleUntil(() -> player.player.getPlaybackState() == 3);
            assertTrue(player.player.isPlaying());
            assertEquals("1. Channel A", player.titleText.getText().toString());
        }
    }
}
