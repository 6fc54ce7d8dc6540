// Stand-in for Media3's ExoPlayer: Media3 can't be fetched here. It decodes nothing; it loads the
// bytes of the URL, reports the states a player would go through, and keeps the tracks handed to it
// and the side-loaded subtitle of the media item.
package app.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * A plain player: loads the media URL on a worker thread and reports states, errors and tracks to
 * its listeners on the main looper; its position follows the main clock while it plays.
 */
public class PlayerEngine implements PlaybackController {
    private final Context context;
    private final SourceFactory sourceFactory;
    private final int bufferMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable stallCheck = this::onStall;

    private String url;
    private int state = 1;
    private volatile boolean playWhenReady;
    private final Object resumed = new Object();
    private float volume = 1f;
    private boolean released;
    private volatile int generation;
    private Load load;
    private long basePosition;
    private long baseTime;
    private List<TrackGroupInfo> groups = Collections.emptyList();
    private Uri subtitleUri;
    private TrackGroupInfo sideLoaded;
    private TrackSelectionParameters parameters = TrackSelectionParameters.DEFAULT;

    public PlayerEngine(Context context, SourceFactory sourceFactory, int bufferMs) {
        this.context = context;
        this.sourceFactory = sourceFactory;
        this.bufferMs = bufferMs;
    }

    public void addListener(PlayerListener listener) {
        if (!released) {
            listeners.add(listener);
        }
    }

    public void setMediaUrl(String url) {
        setMediaUrl(url, null, null);
    }

    /**
     * The media URL with a side-loaded subtitle file (none when its URI is null), as a MediaItem
     * carries its subtitle configuration: each prepare of the item offers that text track again.
     */
    public void setMediaUrl(String url, Uri subtitleUri, String subtitleLabel) {
        closeLoad();
        this.url = url;
        setState(1);
        basePosition = 0;
        baseTime = now();
        boolean hadTracks = !allGroups().isEmpty();
        groups = Collections.emptyList();
        if (subtitleUri == null || !subtitleUri.equals(this.subtitleUri)) {
            sideLoaded = subtitleUri == null ? null : new TrackGroupInfo(3, subtitleLabel);
        }
        this.subtitleUri = subtitleUri;
        if (hadTracks || sideLoaded != null) {
            applySelection();
        }
    }

    public String getMediaUrl() {
        return url;
    }

    public void prepare() {
        // With no URL this returns and stays idle, whereas ExoPlayer with an empty playlist moves
        // to ended. ExoPlayer also ignores prepare unless idle; here every call closes the current
        // load and starts a new one.
        if (url == null || released) {
            return;
        }
        closeLoad();
        setState(2);
        load = new Load(generation, sourceFactory.create(), url);
        Thread thread = new Thread(load, "PlayerEngine-load");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Paused, the engine keeps what it has loaded and reads no more (its buffer counts as full), so
     * no stall is due either; playing again resumes both.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        syncPosition();
        boolean resuming = playWhenReady && !this.playWhenReady;
        this.playWhenReady = playWhenReady;
        if (!playWhenReady) {
            handler.removeCallbacks(stallCheck);
        } else if (resuming) {
            synchronized (resumed) {
                resumed.notifyAll();
            }
            if (state == 3 && bufferMs > 0) {
                handler.postDelayed(stallCheck, bufferMs);
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Always -1: nothing is decoded, so the length in time is unknown. */
    public long getDuration() {
        // ExoPlayer reports C.TIME_UNSET for an unknown length, not -1, and the real length once
        // known.
        return -1;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public float getVolume() {
        return volume;
    }

    public void stop() {
        closeLoad();
        setState(1);
    }

    public void release() {
        stop();
        listeners.clear();
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    public CurrentTracks getCurrentTracks() {
        return new CurrentTracks(allGroups());
    }

    public TrackSelectionParameters getTrackSelectionParameters() {
        return parameters;
    }

    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        this.parameters = parameters;
        applySelection();
    }

    /** Stands for what a demuxer would find in the stream. */
    public void setTracks(List<TrackGroupInfo> groups) {
        this.groups = new ArrayList<>(groups);
        applySelection();
    }

    @Override
    public long getCurrentPosition() {
        return isPlaying() ? basePosition + (now() - baseTime) : basePosition;
    }

    @Override
    public boolean isPlaying() {
        return state == 3 && playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs, int seekCommand) {
        // From ready, a seek passes through buffering and is ready again while the loaded bytes
        // last (paused, or until the stall check is due).
        if (state == 3) {
            setState(2);
            int gen = generation;
            handler.post(() -> {
                if (isCurrent(gen) && state == 2 && (!playWhenReady || handler.hasCallbacks(stallCheck))) {
                    setState(3);
                }
            });
        }
        basePosition = Math.max(0, positionMs);
        baseTime = now();
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    private void syncPosition() {
        basePosition = getCurrentPosition();
        baseTime = now();
    }

    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        syncPosition();
        state = newState;
        notifyListeners(l -> l.onPlaybackStateChanged(newState));
    }

    private void notifyListeners(Consumer<PlayerListener> event) {
        handler.post(() -> {
            if (!released) {
                for (PlayerListener l : listeners) {
                    event.accept(l);
                }
            }
        });
    }

    private void closeLoad() {
        generation++;
        synchronized (resumed) {
            resumed.notifyAll();
        }
        handler.removeCallbacks(stallCheck);
        if (load != null) {
            load.source.close();
            load = null;
        }
    }

    private void applySelection() {
        for (TrackGroupInfo g : allGroups()) {
            g.selectOnly(selectedIndex(g));
        }
        CurrentTracks tracks = getCurrentTracks();
        notifyListeners(l -> l.onTracksChanged(tracks));
    }

    /** The stream's tracks, then the side-loaded subtitle. */
    private List<TrackGroupInfo> allGroups() {
        List<TrackGroupInfo> all = new ArrayList<>(groups);
        if (sideLoaded != null) {
            all.add(sideLoaded);
        }
        return all;
    }

    /**
     * Media3's DefaultTrackSelector ranks tracks by format and preferences. Here, without an
     * override or a disabled type, only track 0 of the first type 1 or type 2 group is chosen, and
     * text stays off.
     */
    private int selectedIndex(TrackGroupInfo g) {
        int type = g.getType();
        if (parameters.disabledTrackTypes.contains(type)) {
            return -1;
        }
        TrackSelectionOverride o = parameters.overrides.get(g);
        if (o != null) {
            return o.trackIndex;
        }
        for (TrackGroupInfo other : parameters.overrides.keySet()) {
            if (other.getType() == type) {
                return -1;
            }
        }
        if (type != 1 && type != 2) {
            return -1;
        }
        for (TrackGroupInfo first : allGroups()) {
            if (first.getType() == type) {
                return first == g ? 0 : -1;
            }
        }
        return -1;
    }

    private void onStall() {
        if (state == 3) {
            setState(2);
        }
    }

    private boolean isCurrent(int gen) {
        return !released && gen == generation;
    }

    private void onChunk(Load l) {
        if (!isCurrent(l.gen)) {
            return;
        }
        if (!l.started) {
            l.started = true;
            notifyListeners(x -> x.onLoadingChanged(true));
            setState(3);
            notifyListeners(PlayerListener::onRenderedFirstFrame);
        } else if (state == 2) {
            setState(3);
        }
        handler.removeCallbacks(stallCheck);
        if (bufferMs > 0 && playWhenReady) {
            handler.postDelayed(stallCheck, bufferMs);
        }
    }

    private void onEnd(int gen) {
        if (isCurrent(gen)) {
            handler.removeCallbacks(stallCheck);
            setState(4);
            notifyListeners(x -> x.onLoadingChanged(false));
        }
    }

    private void onError(int gen, Exception e) {
        if (!isCurrent(gen)) {
            return;
        }
        handler.removeCallbacks(stallCheck);
        String code = e instanceof InvalidResponseCodeException ? "ERROR_CODE_IO_BAD_HTTP_STATUS"
                : e instanceof SocketTimeoutException ? "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"
                : "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
        PlayerError error = new PlayerError(code, e);
        notifyListeners(x -> x.onPlayerError(error));
        setState(1);
        notifyListeners(x -> x.onLoadingChanged(false));
    }

    /** One load of the URL, run on its own worker thread. */
    private final class Load implements Runnable {
        final int gen;
        final StreamSource source;
        final String url;
        final AtomicBoolean chunkPending = new AtomicBoolean();
        boolean started;

        Load(int gen, StreamSource source, String url) {
            this.gen = gen;
            this.source = source;
            this.url = url;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[16 * 1024];
            try {
                source.open(url);
                int n;
                boolean loaded = false;
                while ((n = source.read(buffer, 0, buffer.length)) != -1) {
                    if (gen != generation) {
                        return;
                    }
                    if (n > 0 && chunkPending.compareAndSet(false, true)) {
                        handler.post(() -> {
                            chunkPending.set(false);
                            onChunk(this);
                        });
                    }
                    loaded |= n > 0;
                    synchronized (resumed) {
                        while (loaded && !playWhenReady && gen == generation) {
                            resumed.wait();
                        }
                    }
                    if (gen != generation) {
                        return;
                    }
                }
                handler.post(() -> onEnd(gen));
            } catch (IOException | RuntimeException e) {
                if (gen == generation) {
                    handler.post(() -> onError(gen, e));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                source.close();
            }
        }
    }
}
