/*
 * Runs the host side end to end and prints what the player shows instead of asserting anything. It
 * launches the main activity and opens the player on two endless local streams. Once playback
 * state 3 (ready) is reached, each of five rounds prints the title, state, playing flag and
 * formatted position, then pauses and calls Harness.advance(1000).
 */
package com.gotoiptv.gotoplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The start: the host's part and no more. Launches MainActivity from its launcher intent, serves two
 * sample streams on a local port, opens the player through the Flutter stand-in and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity main = Harness.launchMain();
            System.out.println("MainActivity started from the launcher intent");
            Media3PlayerActivity player = Harness.openPlayer(main, new Harness.Reply(),
                    Arrays.asList(server.slow("/sample1.ts"), server.slow("/sample2.ts")), 0, false);
            Harness.idleUntil(() -> player.player.getPlaybackState() == 3);
            for (int second = 0; second < 5; second++) {
                System.out.println("Player shows \"" + player.titleText.getText() + "\", playback state "
                        + player.player.getPlaybackState() + (player.player.isPlaying() ? " (playing)" : "")
                        + ", position " + Media3PlayerActivity.formatTime(player.player.getCurrentPosition()));
                // The real-time sleep gives the server's writer threads and the engine's load
                // thread time to deliver bytes, since those threads do not run on the looper.
                Thread.sleep(200);
                Harness.advance(1000);
            }
        }
    }
}
