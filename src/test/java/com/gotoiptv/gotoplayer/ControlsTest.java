/*
 * Drives the player's on-screen controls through key presses, focus and dialogs on Robolectric's
 * paused clock. It checks that the controls hide after idle time and stay up while a dialog is
 * open. It also checks that the sleep timer finishes the player and hands its result code back to
 * the pending openPlayer reply. Streams come from TestServer, and every wait is a clock advance,
 * so timings are simulated milliseconds.
 */
package com.gotoiptv.gotoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Sends only the ACTION_DOWN half of a key press, then drains the main looper so any show or
     * hide work the key posted has run before the caller asserts.
     */
    static void press(Media3PlayerActivity player, int key) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        Harness.idle();
    }

    /**
     * Opens options item 3 through TracksTest.options, which SplitScreenTest's option list shows
     * as Sleep timer, then clicks the given timer entry; in these tests entry 1 starts a timer and
     * entry 0 turns it off.
     */
    static void sleepTimer(Media3PlayerActivity player, int item) {
        TracksTest.options(player, 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Harness.idle();
    }

    @Test
    public void controlsHideByThemselvesButNotUnderADialogAndSleepTimerLeaves() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity main = Harness.launchMain();
            Harness.Reply reply = new Harness.Reply();
            Media3PlayerActivity player = Harness.openPlayer(main, reply, Collections.singletonList(server.hold("/a", 200_000)), 0, false);
            Harness.idleUntil(() -> player.player.getPlaybackState() == 3);
            // Six simulated seconds without input are enough for the controls to hide by
            // themselves.
            Harness.advance(6000);
            assertEquals(View.GONE, player.controlsBar.getVisibility());
            press(player, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(View.VISIBLE, player.controlsBar.getVisibility());
            Harness.advance(6000);
            // The second timed hide takes the title bar too, so both bars follow the same idle
            // countdown.
            assertEquals(View.GONE, player.titleBar.getVisibility());

            press(player, KeyEvent.KEYCODE_DPAD_CENTER);
            // With the sleep-timer dialog open, 20 s pass, far beyond the 6 s hide delay, and the
            // controls must still be visible.
            TracksTest.options(player, 3);
            Harness.advance(20_000);
            assertEquals(View.VISIBLE, player.controlsBar.getVisibility());
            // Choosing entry 1 closes the dialog; the idle countdown then resumes and hides the
            // centre transport 6 s later.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Harness.idle();
            Harness.advance(6000);
            assertEquals(View.GONE, player.centerTransport.getVisibility());

            // Within the next 15 minutes the timer finishes the player with result code 21;
            // feeding that result back to MainActivity completes the still-open openPlayer reply
            // with 21.
            Harness.advance(15 * 60_000L);
            assertTrue(player.isFinishing());
            assertEquals(21, shadowOf(player).getResultCode());
            shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity(), 21, null);
            Harness.idle();
            assertEquals(Collections.singletonList(21), reply.values);
        }
    }

    @Test
    public void tooltipBufferingBadgeAndSleepTimerOff() throws Exception {
        try (TestServer server = new TestServer()) {
            Media3PlayerActivity player = Harness.openPlayer(Harness.launchMain(), new Harness.Reply(),
                    Collections.singletonList(server.hold("/a", 200_000)), 0, false);
            Harness.idleUntil(() -> player.player.getPlaybackState() == 3);
            Harness.advance(1000);
            assertEquals(View.GONE, player.bufferingBadge.getVisibility());

            player.moreButton.requestFocus();
            Harness.advance(300);
            // The 300 ms advance lets the delayed focus effects land before the tooltip text, the
            // 1.04 scale and the dp(10) elevation of the focused button are read.
            assertEquals("More", player.tooltip.getText().toString());
            assertEquals(1.04f, player.moreButton.getScaleX(), 0.001f);
            assertEquals(player.dp(10), player.moreButton.getElevation(), 0.001f);
            player.playlistButton.requestFocus();
            Harness.advance(300);
            assertEquals(1f, player.moreButton.getScaleX(), 0.001f);
            assertEquals("Playlist", player.tooltip.getText().toString());

            // While the seek bar is dragged, the time stays where the finger put it.
            SeekBar.OnSeekBarChangeListener drag = shadowOf(player.seekBar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(player.seekBar);
            drag.onProgressChanged(player.seekBar, 3000, true);
            Harness.advance(2000);
            assertEquals("0:03", player.positionText.getText().toString());
            drag.onStopTrackingTouch(player.seekBar);

            // 45 s without new bytes, after a +10 s: the engine buffers and the badge shows.
            ((ViewGroup) player.centerTransport).getChildAt(3).performClick();
            Harness.advance(47_000);
            assertEquals(View.VISIBLE, player.bufferingBadge.getVisibility());
            assertEquals("Buffering…", player.bufferingBadge.getText().toString());

            // Entry 1 starts a timer and entry 0 then cancels it, so 16 minutes later, past the 15
            // that finished the player in the other test, the activity is still open.
            sleepTimer(player, 1);
            sleepTimer(player, 0);
            Harness.advance(16 * 60_000L);
            assertFalse(player.isFinishing());
        }
    }
}
