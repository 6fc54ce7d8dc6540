/*
 * Applies a choice from the subtitle dialog built by PlayerAction. Its rows are Off, one row per
 * subtitle track, and a final add-file row for non-live items. The last row, when present,
 * launches a document picker. Row 0 drops any external subtitle and disables type 3. Any other row
 * i selects subtitleTracks[i - 1] through a track selection override. Both track paths start a
 * builder from the player's current parameters and set the built result back.
 */
package app.player;

import app.media.PlayerEngine;
import app.media.TrackSelectionOverride;
import app.media.TrackSelectionParameters;
import app.util.Checks;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public final class SubtitleChoiceListener implements DialogInterface.OnClickListener {
    public final boolean addFileOption;
    public final String[] labels;
    public final Media3PlayerActivity activity;
    public final ArrayList subtitleTracks;

    public SubtitleChoiceListener(boolean addFileOption, String[] labels, Media3PlayerActivity activity, ArrayList subtitleTracks) {
        this.addFileOption = addFileOption;
        this.labels = labels;
        this.activity = activity;
        this.subtitleTracks = subtitleTracks;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String[] labels = this.labels;
        Media3PlayerActivity activity = this.activity;
        ArrayList<TrackChoice> subtitleTracks = this.subtitleTracks;
        WeakReference weakReference = Media3PlayerActivity.instanceRef;
        // The last entry opens a file picker for an external subtitle file.
        if (this.addFileOption && i == labels.length - 1) {
            // The dialog closes before the picker starts, so it is gone whether or not the launch
            // succeeds.
            dialogInterface.dismiss();
            try {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/x-subrip", "text/srt", "text/vtt", "text/plain", "text/x-ssa", "text/x-ass", "application/ttml+xml"});
                // Flags 1 and 64 are FLAG_GRANT_READ_URI_PERMISSION and
                // FLAG_GRANT_PERSISTABLE_URI_PERMISSION, so the picked document can be read and
                // its grant kept.
                intent.addFlags(1);
                intent.addFlags(64);
                // The result comes back to the activity's onActivityResult under request code
                // 6205.
                activity.startActivityForResult(intent, 6205);
            } catch (Exception e) {
                Toast.makeText(activity, "No file browser is available on this TV.", 1).show();
                activity.showControls(false);
                View view = activity.subtitleButton;
                if (view != null) {
                    view.requestFocus();
                } else {
                    Checks.throwUninitialized("subtitleButton");
                    throw null;
                }
            }
            return;
        }
        if (i == 0) {
            // Off also clears the external subtitle uri and name, not only the embedded track
            // choice.
            activity.externalSubtitleUri = null;
            activity.externalSubtitleName = "";
            PlayerEngine player = activity.player;
            if (player == null) {
                Checks.throwUninitialized("player");
                throw null;
            }
            TrackSelectionParameters parameters = player.getTrackSelectionParameters();
            TrackSelectionParameters.Builder builder = new TrackSelectionParameters.Builder(parameters);
            // Both branches clear the type 3 overrides first, then set its disabled state. This branch
            // disables it.
            builder.clearOverridesOfType(3);
            builder.setTrackTypeDisabled(3, true);
            player.setTrackSelectionParameters(builder.build());
            PlayerView playerView = activity.playerView;
            if (playerView == null) {
                Checks.throwUninitialized("playerView");
                throw null;
            }
            SubtitleView subtitleView = playerView.getSubtitleView();
            if (subtitleView != null) {
                // An empty cue list clears captions already drawn when the switch happens.
                subtitleView.setCues(Collections.emptyList());
            }
            dialogInterface.dismiss();
            return;
        }
        // Row 0 is Off, so row i maps to subtitleTracks[i - 1]. For example, with labels Off,
        // Track A and the add-file row, row 1 picks the first track and row 2 opens the picker.
        TrackChoice track = subtitleTracks.get(i - 1);
        PlayerEngine player = activity.player;
        if (player == null) {
            Checks.throwUninitialized("player");
            throw null;
        }
        TrackSelectionParameters parameters = player.getTrackSelectionParameters();
        TrackSelectionParameters.Builder builder = new TrackSelectionParameters.Builder(parameters);
        // Clearing earlier overrides leaves only the new one for type 3, and re-enabling the type
        // undoes an earlier Off.
        builder.clearOverridesOfType(3);
        builder.setTrackTypeDisabled(3, false);
        builder.addOverride(new TrackSelectionOverride(track.group.getMediaTrackGroup(), track.trackIndex));
        player.setTrackSelectionParameters(builder.build());
        dialogInterface.dismiss();
    }
}
