/*
 * Drives the player's subtitle and quality dialogs the way a user would and checks what reaches
 * the engine's track selection. Each test plays a held local stream until ready, then injects
 * track groups with setTracks in place of a demuxer. The subtitle button lists the type 3 groups,
 * and item 1 of the options menu lists the type 2 groups. Dialogs are read and clicked through
 * Robolectric's shadow of the latest AlertDialog, and Harness.idle runs posted work, including the
 * engine's listener callbacks, before each check. The Documents provider answers the display-name
 * query for a picked subtitle file.
 */
package com.gotoiptv.gotoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;

import app.media.TrackGroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TracksTest {
    /**
     * Opens a fresh main activity and a player on one stream that sends 200,000 bytes and stays
     * open; live is passed straight to openPlayer.
     */
    static Media3PlayerActivity play(TestServer server, boolean live) {
        Media3PlayerActivity player = Harness.openPlayer(Harness.launchMain(), new Harness.Reply(),
                Collections.singletonList(server.hold("/movie", 200_000)), 0, live);
        Harness.idleUntil(() -> player.player.getPlaybackState() == 3);
        return player;
    }

    /**
     * If the click shows no new dialog, the previous latest dialog comes back; the live check at
     * the end relies on this.
     */
    static AlertDialog open(android.view.View button) {
        button.performClick();
        Harness.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static AlertDialog options(Media3PlayerActivity player, int item) {
        // The options button is the last view in the second child of the controls bar; clicking an
        // item of its menu opens that item's own dialog.
        ViewGroup row = (ViewGroup) ((ViewGroup) player.controlsBar).getChildAt(1);
        shadowOf(open(row.getChildAt(row.getChildCount() - 1))).clickOnItem(item);
        Harness.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pickedSubtitleIsSelectedAndCheckedNextTime() throws Exception {
        try (TestServer server = new TestServer()) {
            Media3PlayerActivity player = play(server, false);
            // A type 3 group with tracks "en" (index 0) and "fr" (index 1); the type 1 group
            // beside it must not appear among the subtitles.
            TrackGroupInfo text = new TrackGroupInfo(3, "en", "fr");
            player.player.setTracks(Arrays.asList(text, new TrackGroupInfo(1, "English", "French")));
            Harness.idle();
            AlertDialog dialog = open(player.subtitleButton);
            assertEquals(Arrays.asList("Off", "en", "fr", "＋  Add subtitle file…"), Arrays.asList(shadowOf(dialog).getItems()));
            // Row 0 is Off, so row 2 is "fr", track index 1 of the group.
            shadowOf(dialog).clickOnItem(2);
            Harness.idle();
            assertTrue(text.isTrackSelected(1));
            assertFalse(text.isTrackSelected(0));
            // Reopening the dialog must mark the same row, so the checked row is derived from the
            // current selection.
            assertEquals(2, open(player.subtitleButton).getListView().getCheckedItemPosition());
        }
    }

    /** A document provider that reports each document's display name. */
    public static final class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row whatever the URI or projection asks, so any picked document shows this name.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Film (English).srt"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void offFileRowLiveWithoutTracksAndAutoQuality() throws Exception {
        try (TestServer server = new TestServer()) {
            Media3PlayerActivity player = play(server, false);
            TrackGroupInfo video = new TrackGroupInfo(2, "480p", "720p", "1080p");
            player.player.setTracks(Arrays.asList(new TrackGroupInfo(3, "en", "fr"), video));
            Harness.idle();
            AlertDialog quality = options(player, 1);
            assertEquals(Arrays.asList("Auto", "480p", "720p", "1080p"), Arrays.asList(shadowOf(quality).getItems()));
            // Row 0 is Auto, so row 2 is "720p", track index 1.
            shadowOf(quality).clickOnItem(2);
            Harness.idle();
            assertTrue(video.isTrackSelected(1));
            shadowOf(options(player, 1)).clickOnItem(0);
            Harness.idle();
            // Auto must remove every type 2 override, leaving the engine's default choice.
            assertTrue(player.player.getTrackSelectionParameters().overrides.keySet().stream().noneMatch(g -> g.getType() == 2));

            player.playerView.getSubtitleView().setCues(Collections.singletonList("Hello"));
            shadowOf(open(player.subtitleButton)).clickOnItem(0);
            // Off disables the whole text type and must also clear a cue already on screen.
            assertTrue(player.player.getTrackSelectionParameters().disabledTrackTypes.contains(3));
            assertEquals("", player.playerView.getSubtitleView().getText().toString());

            // A file after Off: it shows, under its display name, and stays through a retry.
            Robolectric.buildContentProvider(Documents.class).create("docs");
            shadowOf(open(player.subtitleButton)).clickOnItem(3);
            Harness.idle();
            ShadowActivity.IntentForResult picker = shadowOf(player).getNextStartedActivityForResult();
            assertEquals(6205, picker.requestCode);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
            // Hands back a document URI as the picker's result, as a file chooser would.
            shadowOf(player).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/document/msf%3A1234")));
            Harness.idle();
            assertEquals(View.VISIBLE, player.playerView.getSubtitleView().getVisibility());
            // Picking a file after Off must enable text tracks again.
            assertFalse(player.player.getTrackSelectionParameters().disabledTrackTypes.contains(3));
            player.retryPlayback();
            Harness.idle();
            AlertDialog subtitles = open(player.subtitleButton);
            // After the retry, the injected "en" and "fr" tracks are gone, but the picked file is
            // still listed and checked.
            assertEquals(Arrays.asList("Off", "Film (English).srt", "＋  Add subtitle file…"), Arrays.asList(shadowOf(subtitles).getItems()));
            assertEquals(1, subtitles.getListView().getCheckedItemPosition());

            Media3PlayerActivity live = play(server, true);
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            // On a live player the subtitle button shows no dialog, so the latest dialog is still
            // the one from before the click.
            assertSame(before, open(live.subtitleButton));
        }
    }
}
