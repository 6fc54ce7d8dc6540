/*
 * Plays the channel list that MainActivity passes in its intent, building every view in code and
 * driving one PlayerEngine, plus a second one in split screen. Nearly all work runs on the main
 * thread through handler: the control auto-hide, delayed status badges, retry waits and the sleep
 * timer are posted Runnables, and onDestroy clears them all. A channel change goes through
 * onChannelChanged, which resets per-channel state, then retryPlayback, which reopens streamUrl.
 * Failures flow into handleFailure or failOver, which count retries against delayTable. Dialogs
 * pin the controls through setDialogOpen.
 */
package com.gotoiptv.gotoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import app.media.CurrentTracks;
import app.media.InvalidResponseCodeException;
import app.media.PlayerEngine;
import app.media.PlayerError;
import app.media.TrackGroupInfo;
import app.media.TrackSelectionOverride;
import app.media.TrackSelectionParameters;
import app.player.ChannelChoiceListener;
import app.player.ClickActionListener;
import app.player.ControlsFocusListener;
import app.player.DialogBackgroundListener;
import app.player.DismissFocusListener;
import app.player.DownloadHelper;
import app.player.ImageButtonFocusListener;
import app.player.NetworkListener;
import app.player.PlaybackWatchdog;
import app.player.PlayerAction;
import app.player.PlayerActionTask;
import app.player.PlayerDismissListener;
import app.player.PlayerEventListener;
import app.player.PlayerSeekListener;
import app.player.PlayerUiTask;
import app.player.PlayerViewAction;
import app.player.SecondaryPlayerListener;
import app.player.SourceProvider;
import app.player.StreamCheck;
import app.player.TooltipFocusListener;
import app.player.TrackChoice;
import app.util.Lists;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Full-screen player: plays the channel list handed over by MainActivity, with its controls,
 * dialogs, split screen and recovery. Views are built in code.
 */
public class Media3PlayerActivity extends Activity {
    /** Waits between automatic retries of a failed stream, in milliseconds. */
    public static final long[] delayTable = {2000L, 5000L, 10000L};
    /**
     * Weak, so a static holder never keeps a finished activity alive; onCreate points it at the
     * newest instance.
     */
    public static WeakReference instanceRef;

    /**
     * The request code that onActivityResult accepts for a picked subtitle file.
     */
    static final int SUBTITLE_REQUEST = 6205;
    /**
     * Passed with each SourceProvider, for the main engine and the second one alike.
     */
    static final long TIMEOUT_MS = 15000L;
    /**
     * The delay from the last scheduleHideControls call to hideControlsRunnable.
     */
    static final long AUTO_HIDE_MS = 5000L;

    /**
     * Main-thread handler for every delayed step here; onDestroy removes all of them at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable hideControlsRunnable = new PlayerUiTask(this, 5);
    /**
     * startProgressUpdates posts it after removing any earlier post, so only one is queued.
     */
    public final Runnable progressUpdater = new PlaybackWatchdog(this, 0);
    public final Runnable refreshRunnable = this::refreshState;
    public final Runnable resumeRunnable = this::startProgressUpdates;
    /**
     * Posted 700 ms after showStatus; hideStatus and handleFailure remove it, so a late badge
     * cannot cover a newer message.
     */
    final Runnable statusRunnable = new PlayerViewAction(this, 15);
    final Runnable seekFeedbackFade = new PlayerUiTask(this, 13);
    /**
     * Posted by showInfoPanel to run 4 s after the panel appears.
     */
    final Runnable hideInfoRunnable = () -> this.infoPanel.setVisibility(View.GONE);
    /**
     * The pending sleep step, kept so that a new choice can remove it; sleepMinutes is 0 while the
     * timer is off.
     */
    Runnable sleepRunnable;
    int sleepMinutes;

    public PlayerEngine player;
    public PlayerEngine secondaryPlayer;
    public List<String> channels = new ArrayList<>();
    public List<String> sourceUrls = new ArrayList<>();
    public List<String> channelIds = new ArrayList<>();
    public List<Boolean> favorites = new ArrayList<>();
    public String streamUrl = "";
    public boolean isLive;
    public int currentIndex;
    /**
     * -1 whenever no second pane plays; exitSplitScreen resets it to that.
     */
    public int secondaryIndex = -1;
    /**
     * 0 for the main pane, 1 for the second one.
     */
    public int activePane;
    /**
     * In split screen, true makes applyAudioRouting mute the main player and unmute the second
     * one.
     */
    public boolean audioOnSecondScreen;
    public int resizeMode;

    /**
     * Mirrors !getPlayWhenReady() after each refreshState; while it is true, scheduleHideControls
     * posts nothing.
     */
    public boolean isPaused;
    /**
     * Set first thing in onDestroy; after that, retryPlayback and handleFailure do nothing.
     */
    public boolean isReleased;
    public boolean isSeeking;
    /**
     * Equal to isLive from onCreate, so seekBy ignores live streams.
     */
    public boolean seekLocked;
    /**
     * True between onStop and onStart; while it is set, retryPlayback prepares the stream without
     * playing it.
     */
    public boolean suspended;
    /**
     * True while setDialogOpen(true) holds: the scrim shows and no auto-hide is pending.
     */
    public boolean controlsPinned;
    public boolean autoHideArmed;
    public boolean exitRequested;
    /**
     * errorShown, retryScheduled and retryCount are the retry bookkeeping that onChannelChanged
     * clears for each new channel.
     */
    public boolean errorShown;
    public boolean retryScheduled;
    public int retryCount;
    /**
     * Cleared together with progressAnchored on every retryPlayback.
     */
    public boolean firstFrameRendered;
    public boolean progressAnchored;
    public long anchorTimeMs;
    public long anchorPositionMs;
    public long startTimeMs;
    /**
     * Set to the new network when the default network changes, before the watchdog step is posted.
     */
    public Network pendingNetwork;
    public Network currentNetwork;
    public long lastNetworkSwitchMs;
    NetworkListener networkListener;

    public Uri externalSubtitleUri;
    public String externalSubtitleName = "";
    public String bufferingText = "";
    public AlertDialog optionsDialog;
    Typeface labelTypeface;

    public PlayerView playerView;
    PlayerView secondaryPlayerView;
    View mainPane;
    View secondPane;
    public View channelListView;
    public View controlsView;
    public View titleBar;
    TextView titleText;
    public View controlsBar;
    public View centerTransport;
    public ImageButton playPauseButton;
    public View playlistButton;
    public View subtitleButton;
    public View splitButton;
    public View moreButton;
    View optionsButton;
    SeekBar seekBar;
    public TextView positionText;
    TextView infoPanel;
    public View errorPanel;
    TextView errorText;
    View retryButton;
    public TextView bufferingBadge;
    public TextView seekFeedback;
    public TextView secondaryStatus;
    TextView tooltip;
    View scrim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceRef = new WeakReference(this);
        Intent intent = getIntent();
        channels = listExtra(intent, "channels");
        sourceUrls = listExtra(intent, "sourceUrls");
        channelIds = listExtra(intent, "channelIds");
        boolean[] flags = intent.getBooleanArrayExtra("favorites");
        // One flag per channel; flags that are missing, or shorter than the list, count as false.
        for (int i = 0; i < channels.size(); i++) {
            favorites.add(flags != null && i < flags.length && flags[i]);
        }
        currentIndex = intent.getIntExtra("index", 0);
        isLive = intent.getBooleanExtra("isLive", false);
        // Replaced by onChannelChanged below, which takes the URL from sourceUrls at currentIndex,
        // or "" when that index is out of range.
        String url = intent.getStringExtra("streamUrl");
        streamUrl = url != null ? url : "";
        seekLocked = isLive;
        labelTypeface = Typeface.create((String) new PlayerAction(17, this).get(), Typeface.NORMAL);
        buildViews();
        // The main engine; playOnSecondScreen builds the second one the same way, differing only
        // in the last StreamCheck argument.
        player = new PlayerEngine(this, new SourceProvider(this, TIMEOUT_MS, new StreamCheck(0, this, Media3PlayerActivity.class, "isTsStream", "isTsStream()Z", 0, 0, 0)), DownloadHelper.defaultBufferDurations.minBufferMs);
        player.addListener(new PlayerEventListener(this));
        playerView.setPlayer(player);
        networkListener = new NetworkListener(0, this);
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        // The callback is registered only when the service exists, and onDestroy makes the same
        // check before unregistering.
        if (connectivity != null) {
            connectivity.registerDefaultNetworkCallback(networkListener);
        }
        // The channel state and titles are set before startPlayback, which reads streamUrl.
        onChannelChanged(currentIndex);
        updateChannelInfo();
        updateInfoBar();
        startPlayback();
        handler.postDelayed(new PlaybackWatchdog(this, 2), 2000L);
        // Controls start visible, with play/pause focused and the auto-hide timer armed.
        showControls(true);
    }

    static List<String> listExtra(Intent intent, String name) {
        ArrayList<String> list = intent.getStringArrayListExtra(name);
        return list != null ? list : new ArrayList<>();
    }

    // ---- views ----

    void buildViews() {
        // Children are added bottom to top (panes, scrim, controls, overlay texts, then the error
        // panel), so each later child draws over the earlier ones.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        LinearLayout panes = new LinearLayout(this);
        mainPane = buildPane(false);
        secondPane = buildPane(true);
        secondPane.setVisibility(View.GONE);
        // Equal weights of 1 split the width in half while the second pane is visible; when that
        // pane is GONE, the main pane takes the whole width.
        panes.addView(mainPane, new LinearLayout.LayoutParams(0, -1, 1f));
        panes.addView(secondPane, new LinearLayout.LayoutParams(0, -1, 1f));
        root.addView(panes, new FrameLayout.LayoutParams(-1, -1));

        scrim = new View(this);
        scrim.setBackgroundColor(0x99000000);
        scrim.setVisibility(View.GONE);
        // Drawn over the video but under the controls, so an open dialog dims only the picture.
        root.addView(scrim, new FrameLayout.LayoutParams(-1, -1));

        FrameLayout controls = new FrameLayout(this);
        controlsView = controls;
        LinearLayout title = new LinearLayout(this);
        title.setBackgroundColor(0xCC000000);
        titleText = label(20);
        title.addView(titleText);
        titleBar = title;
        controls.addView(title, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));

        LinearLayout transport = new LinearLayout(this);
        transport.setGravity(Gravity.CENTER);
        // Each transport button runs a PlayerAction of its own kind through a ClickActionListener
        // in mode 1.
        imageButton(transport, android.R.drawable.ic_media_previous, "Previous channel", new PlayerAction(9, this));
        imageButton(transport, android.R.drawable.ic_media_rew, "Back 10 seconds", new PlayerAction(10, this));
        playPauseButton = imageButton(transport, android.R.drawable.ic_media_pause, "Pause", new PlayerAction(11, this));
        imageButton(transport, android.R.drawable.ic_media_ff, "Forward 10 seconds", new PlayerAction(12, this));
        imageButton(transport, android.R.drawable.ic_media_next, "Next channel", new PlayerAction(13, this));
        centerTransport = transport;
        controls.addView(transport, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(0xCC000000);
        LinearLayout seekRow = new LinearLayout(this);
        seekBar = new SeekBar(this);
        seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this, seekBar));
        seekRow.addView(seekBar, new LinearLayout.LayoutParams(0, -2, 1f));
        positionText = label(14);
        seekRow.addView(positionText);
        bar.addView(seekRow);
        LinearLayout buttons = new LinearLayout(this);
        playlistButton = textButton(buttons, "Playlist", new PlayerAction(0, this));
        subtitleButton = textButton(buttons, "Subtitles", new PlayerAction(1, this));
        splitButton = textButton(buttons, "Split", new PlayerAction(4, this));
        moreButton = textButton(buttons, "More", new PlayerAction(8, this));
        // Unlike the other buttons, this one runs a PlayerActionTask; showPinnedDialog hands this
        // button to its dismiss listener.
        optionsButton = textButton(buttons, "Options", new PlayerActionTask(20, this));
        bar.addView(buttons);
        controlsBar = bar;
        controls.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        root.addView(controls, new FrameLayout.LayoutParams(-1, -1));

        infoPanel = overlayText(root, Gravity.TOP | Gravity.END);
        bufferingBadge = overlayText(root, Gravity.CENTER);
        seekFeedback = overlayText(root, Gravity.CENTER_VERTICAL | Gravity.END);
        tooltip = overlayText(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        LinearLayout error = new LinearLayout(this);
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER);
        error.setBackground(roundedBackground(-15657711, -10919593, 1, 18));
        errorText = label(18);
        error.addView(errorText);
        // handleFailure focuses this button when the error panel appears.
        retryButton = textButton(error, "Retry", new PlayerAction(15, this));
        error.setVisibility(View.GONE);
        errorPanel = error;
        root.addView(error, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(root);
    }

    TextView label(int sizeSp) {
        TextView view = new TextView(this);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        view.setTypeface(labelTypeface);
        // Padding is 8 dp, which is 16 px at a density of 2.
        int pad = (int) dp(8);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    TextView overlayText(FrameLayout root, int gravity) {
        TextView view = label(16);
        view.setBackground(roundedBackground(-15657711, -10919593, 1, 14));
        view.setVisibility(View.GONE);
        root.addView(view, new FrameLayout.LayoutParams(-2, -2, gravity));
        return view;
    }

    View textButton(LinearLayout parent, String text, Supplier action) {
        Button button = new Button(this);
        button.setText(text);
        button.setContentDescription(text);
        button.setTypeface(labelTypeface);
        button.setOnClickListener(new ClickActionListener(action, this, 0));
        button.setOnFocusChangeListener(new TooltipFocusListener(this, text, button, true));
        parent.addView(button);
        return button;
    }

    ImageButton imageButton(LinearLayout parent, int icon, String description, Supplier action) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(icon);
        button.setContentDescription(description);
        button.setOnClickListener(new ClickActionListener(action, this, 1));
        button.setOnFocusChangeListener(new ImageButtonFocusListener(this, description, button));
        parent.addView(button);
        return button;
    }

    /** One player pane: the main one, or with second set the split-screen one and its status. */
    public View buildPane(boolean second) {
        FrameLayout pane = new FrameLayout(this);
        PlayerView view = new PlayerView(this);
        pane.addView(view, new FrameLayout.LayoutParams(-1, -1));
        pane.setFocusable(true);
        // A click or tap on either pane brings the controls back with play/pause focused.
        pane.setOnClickListener(clicked -> showControls(true));
        if (second) {
            secondaryPlayerView = view;
            secondaryStatus = label(16);
            secondaryStatus.setVisibility(View.GONE);
            pane.addView(secondaryStatus, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            pane.setOnFocusChangeListener(new ControlsFocusListener(this, 0));
        } else {
            playerView = view;
            pane.setOnFocusChangeListener(new ControlsFocusListener(this, 1));
        }
        return pane;
    }

    public View showPlaylistDialog(boolean second) {
        return buildPane(second);
    }

    public float dp(int value) {
        // At density 2.75, dp(8) is 22.0; callers cast the result to int, which truncates.
        return value * getResources().getDisplayMetrics().density;
    }

    public Drawable roundedBackground(int fill, int stroke, int strokeDp, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke((int) dp(strokeDp), stroke);
        // A fill of 0 is transparent, which setActivePane uses to draw only a white border.
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    public String channelName(int index) {
        String name = (String) Lists.getOrNull(index, channels);
        // An out-of-range or null entry gets a 1-based placeholder: index 4 becomes "Channel 5".
        return name != null ? name : "Channel " + (index + 1);
    }

    // ---- controls ----

    public void showControls(boolean focusPlayPause) {
        setControlsVisible(true);
        if (focusPlayPause) {
            playPauseButton.requestFocus();
        }
        scheduleHideControls();
    }

    public void scheduleHideControls() {
        // Removing the pending hide first means repeated calls push it back: key presses at 0 s
        // and 3 s hide the controls at 8 s.
        handler.removeCallbacks(hideControlsRunnable);
        autoHideArmed = !isPaused;
        if (autoHideArmed) {
            handler.postDelayed(hideControlsRunnable, AUTO_HIDE_MS);
        }
    }

    public void hideControls() {
        // Hiding the focused button hands focus to the main pane; the active pane stays active.
        int pane = activePane;
        new PlayerViewAction(this, 2).run();
        new PlayerViewAction(this, 3).run();
        new PlayerViewAction(this, 4).run();
        setActivePane(pane);
        // While a dialog pins the controls, the tooltip and the focus stay where they are.
        if (!controlsPinned) {
            hideTooltip();
            focusPlayer(false);
        }
    }

    public void setControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        titleBar.setVisibility(visibility);
        controlsBar.setVisibility(visibility);
        centerTransport.setVisibility(visibility);
    }

    public void applyControlsState(boolean visible) {
        setControlsVisible(visible);
    }

    boolean controlsShown() {
        return controlsBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Asking for the main pane, having it active, or having no visible second pane all focus the
     * main pane; otherwise the second pane gets focus.
     */
    public void focusPlayer(boolean main) {
        (main || activePane == 0 || secondPane.getVisibility() != View.VISIBLE ? mainPane : secondPane).requestFocus();
    }

    public void showTooltip(String text) {
        tooltip.setText(text);
        tooltip.setVisibility(View.VISIBLE);
    }

    public void showFocusLabel(String text) {
        showTooltip(text);
    }

    public void hideTooltip() {
        tooltip.setVisibility(View.GONE);
    }

    /** Pins the controls and dims the picture while a dialog from the Options menu is open. */
    public void setDialogOpen(boolean open) {
        controlsPinned = open;
        scrim.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) {
            // No auto-hide runs while a dialog is open; closing the dialog arms the timer again
            // unless playback is paused.
            handler.removeCallbacks(hideControlsRunnable);
        } else {
            scheduleHideControls();
        }
    }

    public void updateOverlayScrim(boolean open) {
        setDialogOpen(open);
    }

    public static void clearDialogState(Media3PlayerActivity activity) {
        activity.optionsDialog = null;
    }

    public static void onDialogClosed(Media3PlayerActivity activity) {
        clearDialogState(activity);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        // Back is left to the default handling, and only key-down events are examined.
        if (event.getAction() == KeyEvent.ACTION_DOWN && key != KeyEvent.KEYCODE_BACK) {
            if (key == KeyEvent.KEYCODE_CHANNEL_UP) {
                new PlayerAction(16, this).get();
                return true;
            }
            if (key == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                new PlayerAction(14, this).get();
                return true;
            }
            // With the controls hidden, the first key press only shows them and is consumed, so it
            // does not also trigger the focused view.
            if (!controlsShown()) {
                showControls(true);
                return true;
            }
            // With the controls shown, any key restarts the auto-hide wait and then goes on to the
            // focused view.
            scheduleHideControls();
        }
        return super.dispatchKeyEvent(event);
    }

    // ---- playback ----

    public void onChannelChanged(int index) {
        // Leaves currentIndex alone; playChannelAt sets it first. An out-of-range index gives an
        // empty streamUrl.
        String url = (String) Lists.getOrNull(index, sourceUrls);
        streamUrl = url != null ? url : "";
        // A picked subtitle file belongs to the previous channel, so it is dropped.
        externalSubtitleUri = null;
        externalSubtitleName = "";
        // A new channel starts with every retry wait available and no error panel.
        retryCount = 0;
        errorShown = false;
        retryScheduled = false;
        errorPanel.setVisibility(View.GONE);
    }

    public void selectChannel(int index) {
        onChannelChanged(index);
    }

    /** Plays the channel at index; an index outside the list does nothing. */
    public void playChannelAt(int index, int direction) {
        // Checked against sourceUrls: with 5 channel names but 4 URLs, index 4 is ignored.
        if (index < 0 || index >= sourceUrls.size()) {
            return;
        }
        currentIndex = index;
        onChannelChanged(index);
        updateChannelInfo();
        updateInfoBar();
        startPlayback();
    }

    public void switchChannel(int index, int direction) {
        playChannelAt(index, direction);
    }

    public void playChannel(int index, int direction) {
        playChannelAt(index, direction);
    }

    public void startPrimaryPlayback(int index, int direction) {
        playChannelAt(index, direction);
    }

    public void playSource(int index, int direction) {
        playChannelAt(index, direction);
    }

    public void startPlayback() {
        // Any pending or visible status badge goes away before the stream opens again.
        hideStatus();
        retryPlayback();
    }

    public void playCurrent() {
        startPlayback();
    }

    /** Opens the current stream again from the start. */
    public void retryPlayback() {
        if (isReleased) {
            return;
        }
        // The first-frame and progress anchors restart, and startTimeMs marks when this attempt
        // began.
        firstFrameRendered = false;
        progressAnchored = false;
        startTimeMs = SystemClock.elapsedRealtime();
        // The picked subtitle file, if any, goes along with the media item.
        player.setMediaUrl(streamUrl, externalSubtitleUri, externalSubtitleName);
        player.prepare();
        // While the activity is stopped, the stream is prepared but stays paused until onStart.
        player.setPlayWhenReady(!suspended);
        refreshState();
    }

    public void reconnect() {
        retryPlayback();
    }

    public void reconnectSecondary(boolean announce) {
        if (secondaryPlayer == null) {
            return;
        }
        // With announce false, as onStart passes, the reconnect shows no status text.
        if (announce) {
            showSecondaryStatus("Connecting second stream…");
        }
        secondaryPlayer.setMediaUrl((String) Lists.getOrNull(secondaryIndex, sourceUrls));
        secondaryPlayer.prepare();
        secondaryPlayer.setPlayWhenReady(true);
    }

    public void holdPlayback() {
        // Only playWhenReady changes; both engines stay prepared.
        player.setPlayWhenReady(false);
        if (secondaryPlayer != null) {
            secondaryPlayer.setPlayWhenReady(false);
        }
    }

    public void refreshState() {
        if (player == null) {
            return;
        }
        // Read back from the engine rather than tracked, so the button follows any change to
        // playWhenReady.
        isPaused = !player.getPlayWhenReady();
        // Reaching state 3 ends the seeking flag that seekBy set.
        if (player.getPlaybackState() == 3) {
            isSeeking = false;
        }
        playPauseButton.setImageResource(isPaused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
        playPauseButton.setContentDescription(isPaused ? "Play" : "Pause");
    }

    public void togglePlayPause() {
        player.setPlayWhenReady(!player.getPlayWhenReady());
        refreshState();
        // Pausing cancels the auto-hide so the controls stay up; resuming does not re-arm it here.
        if (isPaused) {
            handler.removeCallbacks(hideControlsRunnable);
        }
    }

    public void seekBy(long deltaMs) {
        if (seekLocked) {
            return;
        }
        isSeeking = true;
        // Clamped at 0: at 4 s, a 10 s step back seeks to 0.
        player.seekTo(Math.max(0L, player.getCurrentPosition() + deltaMs), 5);
        updateProgress();
    }

    public void showSeekFeedback(long deltaMs) {
        // -10000 reads "−10 s" and 30000 reads "+30 s"; the negative sign is a minus character,
        // not a hyphen.
        seekFeedback.setText((deltaMs < 0 ? "−" : "+") + Math.abs(deltaMs) / 1000 + " s");
        // A fade still running from an earlier seek is stopped and the text made opaque again
        // before the new 800 ms wait.
        seekFeedback.animate().cancel();
        seekFeedback.setAlpha(1f);
        seekFeedback.setVisibility(View.VISIBLE);
        handler.removeCallbacks(seekFeedbackFade);
        handler.postDelayed(seekFeedbackFade, 800L);
    }

    public static String formatTime(long ms) {
        long seconds = Math.max(0L, ms) / 1000;
        long hours = seconds / 3600;
        // 3725000 ms gives "1:02:05", 65000 gives "1:05", and negative values give "0:00".
        return hours > 0 ? String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60) : String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public void startProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    public void updateProgress() {
        long position = Math.max(0L, player.getCurrentPosition());
        long duration = player.getDuration();
        // The max is never below the position, so with an unknown or negative duration the bar
        // simply shows full.
        seekBar.setMax((int) Math.max(duration, position));
        seekBar.setProgress((int) position);
        // The total appears only when the duration is positive.
        positionText.setText(duration > 0 ? formatTime(position) + " / " + formatTime(duration) : formatTime(position));
    }

    public void showStatus(String text) {
        bufferingText = text;
        handler.removeCallbacks(statusRunnable);
        // Each call restarts the 700 ms wait, so a status that hideStatus clears within that time
        // never appears; the text waits in bufferingText.
        handler.postDelayed(statusRunnable, 700L);
    }

    public void hideStatus() {
        handler.removeCallbacks(statusRunnable);
        bufferingBadge.setVisibility(View.GONE);
    }

    public void updateChannelInfo() {
        String title = (currentIndex + 1) + ". " + channelName(currentIndex);
        if (isSplitScreen()) {
            // Split screen adds the second channel, as in "1. News   |   3. Sport".
            title += "   |   " + (secondaryIndex + 1) + ". " + channelName(secondaryIndex);
        }
        titleText.setText(title);
    }

    public void updateSplitViews() {
        updateChannelInfo();
    }

    public void updateInfoBar() {
        // Only a stored true counts; a missing favorite flag reads as not in the list.
        boolean inMyList = Boolean.TRUE.equals(Lists.getOrNull(currentIndex, favorites));
        infoPanel.setText(channelName(currentIndex) + "\nChannel " + (currentIndex + 1) + " of " + channels.size() + (inMyList ? "\n♥ In My List" : ""));
    }

    public void updateInfoPanel() {
        updateInfoBar();
    }

    public void showInfoPanel() {
        updateInfoBar();
        infoPanel.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideInfoRunnable);
        // A second call within 4 s restarts the wait.
        handler.postDelayed(hideInfoRunnable, 4000L);
    }

    public void showInfoOverlay() {
        showInfoPanel();
    }

    public void applyResizeMode() {
        playerView.setResizeMode(resizeMode);
    }

    // ---- failures ----

    /** Retries after the next wait of delayTable; when none is left, shows the error panel. */
    public static void handleFailure(Media3PlayerActivity a, String message) {
        // Once the error panel is up, or while a retry is waiting, further failures are ignored.
        if (a.isReleased || a.errorShown || a.retryScheduled) {
            return;
        }
        if (a.retryCount < delayTable.length) {
            // retryCount values 0, 1 and 2 wait 2, 5 and 10 s; the fourth failure falls through to
            // the error panel.
            long waitMs = delayTable[a.retryCount];
            a.retryCount++;
            a.retryScheduled = true;
            // A pending delayed badge from showStatus is dropped, so it cannot replace the retry
            // message.
            a.handler.removeCallbacks(a.statusRunnable);
            a.bufferingBadge.setText(message + "\nRetrying in " + waitMs / 1000 + " s…");
            a.bufferingBadge.setAlpha(1f);
            a.bufferingBadge.setVisibility(View.VISIBLE);
            a.handler.postDelayed(new PlayerViewAction(a, 6), waitMs);
            return;
        }
        a.errorShown = true;
        a.hideStatus();
        // Playback stops, and the controls appear without taking focus, which goes to Retry
        // instead.
        a.player.stop();
        a.errorText.setText(message);
        a.errorPanel.setVisibility(View.VISIBLE);
        a.showControls(false);
        a.retryButton.requestFocus();
    }

    /** HTTP 429: frees the second stream's connection and retries the main one. */
    public void failOver(String message, boolean closeSplit) {
        // Once the second stream is stopped there is nothing left to free: the usual retries apply.
        if (!isSplitScreen() || secondaryPlayer.getPlaybackState() == 1 || retryScheduled) {
            // Also reached when split screen is off; the isSplitScreen test comes first, so
            // secondaryPlayer is never read while null.
            handleFailure(this, message);
            return;
        }
        if (closeSplit) {
            // closeSplit true releases the second engine and leaves split screen; false only stops
            // it and says why in its pane.
            exitSplitScreen(true);
        } else {
            handleSecondaryFailure(this, "Closed to free a connection for the main screen.");
        }
        // This wait uses delayTable[0] but does not use up a retry from retryCount.
        retryScheduled = true;
        handler.postDelayed(new PlayerViewAction(this, 7), delayTable[0]);
    }

    public static void handleSecondaryFailure(Media3PlayerActivity a, String message) {
        if (a.secondaryPlayer != null) {
            // Stopped rather than released, so split screen stays on and reconnectSecondary can
            // reuse the engine.
            a.secondaryPlayer.stop();
        }
        a.showSecondaryStatus(message);
    }

    public void showSecondaryStatus(String text) {
        secondaryStatus.setText(text);
        secondaryStatus.setVisibility(View.VISIBLE);
    }

    public static Integer httpStatusOf(Throwable error) {
        // Follows the cause chain: a PlayerError caused by an IOException caused by
        // InvalidResponseCodeException(404), as DefaultSource throws it, gives 404; a chain with
        // no such link gives null.
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof InvalidResponseCodeException) {
                return ((InvalidResponseCodeException) cause).responseCode;
            }
        }
        return null;
    }

    public static String describeError(PlayerError error) {
        Integer status = httpStatusOf(error);
        // Checked in this order: 401 or 403, 404, any other status, a timeout, then the error code
        // name; 503 reads "The provider answered with an error (HTTP 503)."
        if (status != null && (status == 401 || status == 403)) {
            return "The provider refused this stream (HTTP " + status + "). Check the subscription.";
        }
        if (status != null && status == 404) {
            return "This stream was not found on the provider (HTTP 404).";
        }
        if (status != null) {
            return "The provider answered with an error (HTTP " + status + ").";
        }
        // A socket timeout counts only as the direct cause; otherwise, a code name containing
        // TIMEOUT does.
        if (error.getCause() instanceof SocketTimeoutException || error.getErrorCodeName().contains("TIMEOUT")) {
            return "The provider did not answer in time.";
        }
        return "This stream could not be played (" + error.getErrorCodeName() + ").";
    }

    public void onNetworkAvailable(Network network) {
        // The first report only records the network. A later one that differs sets pendingNetwork
        // and posts a watchdog step, and a repeat of the same network does nothing.
        if (currentNetwork != null && !currentNetwork.equals(network)) {
            pendingNetwork = network;
            handler.post(new PlaybackWatchdog(this, 1));
        }
        currentNetwork = network;
    }

    // ---- split screen ----

    public boolean isSplitScreen() {
        // Split screen exists exactly while a second engine is held.
        return secondaryPlayer != null;
    }

    public boolean isSplitActive() {
        return isSplitScreen();
    }

    public boolean isSplitMode() {
        return isSplitScreen();
    }

    public boolean hasSecondary() {
        return isSplitScreen();
    }

    /** Plays a channel in the second pane, muted unless the sound was moved there. */
    public void playOnSecondScreen(int index) {
        // The main pane's channel, or an index with no URL, is refused.
        if (index == currentIndex || index < 0 || index >= sourceUrls.size()) {
            return;
        }
        secondaryIndex = index;
        // Created once and reused for later picks until exitSplitScreen releases it.
        if (secondaryPlayer == null) {
            secondaryPlayer = new PlayerEngine(this, new SourceProvider(this, TIMEOUT_MS, new StreamCheck(0, this, Media3PlayerActivity.class, "isTsStream", "isTsStream()Z", 0, 0, 1)), DownloadHelper.defaultBufferDurations.minBufferMs);
            secondaryPlayer.addListener(new SecondaryPlayerListener(secondaryPlayer, this));
            secondaryPlayerView.setPlayer(secondaryPlayer);
        }
        reconnectSecondary(true);
        // Routing is applied after every pick, so a new second stream follows audioOnSecondScreen.
        applyAudioRouting();
        updateLayout();
        updateChannelInfo();
    }

    public void switchPrimaryChannel(int index) {
        playOnSecondScreen(index);
    }

    public void exitSplitScreen(boolean refocus) {
        if (secondaryPlayer != null) {
            // Released and dropped, which makes isSplitScreen false.
            secondaryPlayer.release();
            secondaryPlayer = null;
        }
        secondaryIndex = -1;
        activePane = 0;
        // Sound returns to the main player, whose volume applyAudioRouting then sets to 1.
        audioOnSecondScreen = false;
        secondaryStatus.setVisibility(View.GONE);
        applyAudioRouting();
        updateLayout();
        updateChannelInfo();
        if (refocus) {
            showControls(true);
        }
    }

    public void closeSplit(boolean refocus) {
        exitSplitScreen(refocus);
    }

    public void stepSplitChannel(int direction) {
        // A null answer leaves the second pane as it is.
        Integer next = DownloadHelper.nextIndexInRange(secondaryIndex, currentIndex, direction, sourceUrls.size());
        if (next != null) {
            playOnSecondScreen(next);
        }
    }

    public void stepSecondaryChannel(int direction) {
        stepSplitChannel(direction);
    }

    public void applyAudioRouting() {
        // Not split: the main player is at 1. Split with the sound moved: main at 0 and second at
        // 1. Split otherwise: main at 1 and second at 0.
        player.setVolume(isSplitScreen() && audioOnSecondScreen ? 0f : 1f);
        if (secondaryPlayer != null) {
            secondaryPlayer.setVolume(audioOnSecondScreen ? 1f : 0f);
        }
    }

    public void setActivePane(int pane) {
        activePane = pane;
        // The white 2 dp frame marks the active pane only in split screen; a main pane on its own
        // is never framed.
        mainPane.setForeground(pane == 0 && isSplitScreen() ? roundedBackground(0, Color.WHITE, 2, 0) : null);
        secondPane.setForeground(pane == 1 ? roundedBackground(0, Color.WHITE, 2, 0) : null);
    }

    public void updateLayout() {
        secondPane.setVisibility(isSplitScreen() ? View.VISIBLE : View.GONE);
        // Leaving split screen always makes the main pane active.
        setActivePane(isSplitScreen() ? activePane : 0);
    }

    // ---- tracks ----

    public static ArrayList tracksOfType(CurrentTracks tracks, int type) {
        ArrayList choices = new ArrayList();
        for (TrackGroupInfo group : tracks.getGroups()) {
            if (group.getType() == type) {
                for (int i = 0; i < group.length; i++) {
                    String label = group.getTrackLabel(i);
                    // Unlabelled tracks are numbered by their place in the whole list: after two
                    // labelled tracks, the next one is "Track 3".
                    choices.add(new TrackChoice(group, i, label != null ? label : "Track " + (choices.size() + 1)));
                }
            }
        }
        return choices;
    }

    public static ArrayList collectTracks(CurrentTracks tracks, int type) {
        return tracksOfType(tracks, type);
    }

    /** Keeps the subtitle button in step with the tracks that the stream offers. */
    public void applyTracks(CurrentTracks tracks) {
        // Non-live streams always keep the button at full strength; live ones are dimmed to 0.4
        // unless a type 3 track exists.
        boolean subtitles = !isLive || !tracksOfType(tracks, 3).isEmpty();
        subtitleButton.setAlpha(subtitles ? 1f : 0.4f);
    }

    public static void onSubtitleDialogDismissed(Media3PlayerActivity activity) {
        SubtitleView subtitles = activity.playerView.getSubtitleView();
        // The subtitle view is hidden exactly when type 3 is disabled in the current parameters.
        boolean off = activity.player.getTrackSelectionParameters().disabledTrackTypes.contains(3);
        subtitles.setVisibility(off ? View.GONE : View.VISIBLE);
    }

    /** Lists the tracks of a type (1 audio, 2 video); a pick pins it, and Quality offers Auto. */
    public void showTrackDialog(String title, int type) {
        ArrayList tracks = tracksOfType(player.getCurrentTracks(), type);
        // Only the Quality list (type 2) has an Auto row, so its track rows sit one below their
        // index in tracks.
        boolean auto = type == 2;
        // An empty audio list shows nothing; an empty quality list still offers Auto.
        if (tracks.isEmpty() && !auto) {
            return;
        }
        ArrayList<String> labels = new ArrayList<>();
        if (auto) {
            labels.add("Auto");
        }
        int checked = 0;
        boolean pinned = false;
        for (TrackGroupInfo group : player.getTrackSelectionParameters().overrides.keySet()) {
            pinned |= group.getType() == type;
        }
        for (int i = 0; i < tracks.size(); i++) {
            TrackChoice choice = (TrackChoice) tracks.get(i);
            // The first selected track is checked. For Quality, that happens only when a type 2
            // override pins it; otherwise Auto stays checked even though the engine is playing
            // some track. With 720p and 1080p and 1080p playing unpinned, Auto is checked; with it
            // pinned, row 2 is.
            if (choice.group.isTrackSelected(choice.trackIndex) && checked == 0 && (pinned || !auto)) {
                checked = labels.size();
            }
            labels.add(choice.label);
        }
        handler.removeCallbacks(hideControlsRunnable);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
                .setSingleChoiceItems(labels.toArray(new String[0]), checked, (shown, which) -> {
                    // Earlier picks of this type are cleared first, so choosing Auto (which 0,
                    // index -1) leaves no override and lets the engine choose.
                    TrackSelectionParameters.Builder builder = new TrackSelectionParameters.Builder(player.getTrackSelectionParameters()).clearOverridesOfType(type);
                    int index = auto ? which - 1 : which;
                    if (index >= 0) {
                        TrackChoice choice = (TrackChoice) tracks.get(index);
                        builder.addOverride(new TrackSelectionOverride(choice.group.getMediaTrackGroup(), choice.trackIndex));
                    }
                    player.setTrackSelectionParameters(builder.build());
                    shown.dismiss();
                })
                .setNegativeButton("Cancel", null).create();
        showPinnedDialog(dialog);
    }

    void showPinnedDialog(AlertDialog dialog) {
        dialog.setOnShowListener(new DialogBackgroundListener(dialog, this, 0));
        // setDialogOpen(true) pins the controls and shows the scrim before the dialog appears; the
        // dismiss listener receives optionsButton.
        dialog.setOnDismissListener(new PlayerDismissListener(1, this, optionsButton));
        setDialogOpen(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a content URI goes on.
        if (requestCode != SUBTITLE_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        externalSubtitleUri = data.getData();
        String name = null;
        // try-with-resources accepts a null cursor, and the name then comes from the URI instead.
        try (Cursor cursor = getContentResolver().query(externalSubtitleUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null) {
            name = externalSubtitleUri.getLastPathSegment();
            // A segment of "docs/subs/movie.srt" gives "movie.srt"; no path segment at all gives
            // "Subtitle file".
            name = name != null ? name.substring(name.lastIndexOf('/') + 1) : "Subtitle file";
        }
        externalSubtitleName = name;
        // The file belongs to the media item: the stream opens again with it, where it was.
        long position = player.getCurrentPosition();
        retryPlayback();
        player.seekTo(position, 5);
        List<TrackGroupInfo> groups = player.getCurrentTracks().getGroups();
        // The file is taken to be the last track group; its track 0 is pinned, with type 3 enabled
        // again.
        TrackGroupInfo file = groups.get(groups.size() - 1);
        player.setTrackSelectionParameters(new TrackSelectionParameters.Builder(player.getTrackSelectionParameters())
                .clearOverridesOfType(3).setTrackTypeDisabled(3, false).addOverride(new TrackSelectionOverride(file, 0)).build());
        playerView.getSubtitleView().setVisibility(View.VISIBLE);
    }

    // ---- menus ----

    public void showPlaylistDialog() {
        handler.removeCallbacks(hideControlsRunnable);
        // In split screen with the second pane active, the list marks the second pane's channel.
        boolean second = isSplitScreen() && activePane == 1;
        ArrayList<Integer> indexes = new ArrayList<>();
        String[] names = new String[channels.size()];
        for (int i = 0; i < names.length; i++) {
            // indexes maps each row to its channel index for ChannelChoiceListener.
            indexes.add(i);
            names[i] = (i + 1) + ". " + channelName(i);
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Channels")
                .setSingleChoiceItems(names, second ? secondaryIndex : currentIndex, new ChannelChoiceListener(1, indexes, this))
                .setNegativeButton("Cancel", null).create();
        dialog.setOnShowListener(new DialogBackgroundListener(dialog, this, 0));
        dialog.setOnDismissListener(new DismissFocusListener(this, 0));
        dialog.show();
    }

    /** The actions without a button of their own. */
    public void showOptionsMenu() {
        ArrayList<String> labels = new ArrayList<>();
        // labels and actions stay parallel, so which indexes both lists; the two split entries
        // appear only in split screen.
        ArrayList<Supplier> actions = new ArrayList<>();
        labels.add("Audio");
        actions.add(new PlayerAction(2, this));
        labels.add("Quality");
        actions.add(new PlayerAction(3, this));
        labels.add("Info");
        actions.add(new PlayerAction(6, this));
        labels.add("Sleep timer");
        actions.add(new PlayerActionTask(5, this));
        if (isSplitScreen()) {
            labels.add("Swap audio");
            actions.add(new PlayerAction(5, this));
            labels.add("Make second main");
            actions.add(new PlayerAction(7, this));
        }
        optionsDialog = new AlertDialog.Builder(this).setTitle("Options")
                .setItems(labels.toArray(new String[0]), (shown, which) -> {
                    // Dismissed first, so its dismiss listener runs before the dialog the action opens.
                    shown.dismiss();
                    handler.post(actions.get(which)::get);
                })
                .setNegativeButton("Cancel", null).create();
        showPinnedDialog(optionsDialog);
    }

    /** Off or a number of minutes, after which the player leaves with result 21. */
    public void showSleepTimerDialog() {
        int[] minutes = {0, 15, 30, 60, 90};
        String[] labels = {"Off", "15 minutes", "30 minutes", "60 minutes", "90 minutes"};
        int checked = 0;
        for (int i = 0; i < minutes.length; i++) {
            // The row whose minutes equal sleepMinutes is checked: 30 gives row 2, and an unknown
            // value falls back to Off.
            checked = minutes[i] == sleepMinutes ? i : checked;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Sleep timer")
                .setSingleChoiceItems(labels, checked, (shown, which) -> {
                    if (sleepRunnable != null) {
                        // Any earlier timer is removed first, so at most one is pending.
                        handler.removeCallbacks(sleepRunnable);
                    }
                    sleepMinutes = minutes[which];
                    if (sleepMinutes > 0) {
                        sleepRunnable = new PlayerViewAction(this, 8);
                        // 90 minutes is 5,400,000 ms; Off posts nothing.
                        handler.postDelayed(sleepRunnable, sleepMinutes * 60000L);
                    }
                    shown.dismiss();
                })
                .setNegativeButton("Cancel", null).create();
        showPinnedDialog(dialog);
    }

    // ---- lifecycle ----

    @Override
    protected void onStart() {
        super.onStart();
        // The first start after onCreate finds suspended false and does nothing here.
        if (suspended) {
            suspended = false;
            // A stream that failed while stopped (its error was ignored) is opened again, and one
            // that ended is handled as the player's listener handles an end in front.
            if (player.getPlaybackState() == 1) {
                retryPlayback();
            } else if (player.getPlaybackState() == 4) {
                new PlayerEventListener(this).onPlaybackStateChanged(4);
            } else {
                player.setPlayWhenReady(true);
            }
            if (secondaryPlayer != null) {
                int state = secondaryPlayer.getPlaybackState();
                // A second stream that failed or ended is opened again without a status text.
                if (state == 1 || state == 4) {
                    reconnectSecondary(false);
                } else {
                    secondaryPlayer.setPlayWhenReady(true);
                }
            }
            refreshState();
        }
    }

    @Override
    protected void onStop() {
        // Set before holdPlayback, so a retry that runs while stopped prepares without playing.
        suspended = true;
        holdPlayback();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set first, so a callback that arrives during teardown sees the activity as released.
        isReleased = true;
        handler.removeCallbacksAndMessages(null);
        if (optionsDialog != null) {
            // Dismissed so its window does not outlive the activity.
            optionsDialog.dismiss();
        }
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        if (connectivity != null) {
            connectivity.unregisterNetworkCallback(networkListener);
        }
        if (secondaryPlayer != null) {
            secondaryPlayer.release();
        }
        player.release();
        super.onDestroy();
    }
}
