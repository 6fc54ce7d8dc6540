package app.player;

import K.a0;

import R.U_2;

import android.media.AudioTrack;
import android.os.Handler;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

import com.gotoiptv.gotoplayer.MainActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;

import t1.X_2;

/**
 * taskId picks one of four jobs. target, payload and callback are cast differently in each case,
 * so a caller must pass the types that case expects.
 */
public final class BackgroundTask implements Runnable {
    public final int taskId;
    public final Object target;
    public final Object payload;
    public final Object callback;

    public BackgroundTask(Object target, Object payload, Object callback, int taskId) {
        this.taskId = taskId;
        this.target = target;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // run() cannot declare checked exceptions, so the IOException from getCanonicalPath is
        // caught below and rethrown unwrapped.
        try {
            switch (this.taskId) {
                case 0:
                    MainActivity activity = (MainActivity) this.target;
                    String update = (String) this.payload;
                    O1.b_2 callback = (O1.b_2) this.callback;
                    String error = null;
                    File file = new File(update);
                    if (file.isFile()) {
                        // Canonical forms resolve ".." and symlinks, so the cache directory
                        // comparison sees the real location, not the string passed in.
                        String canonicalPath = file.getCanonicalPath();
                        String cacheDirPath = activity.getCacheDir().getCanonicalPath();
                        if (H2.n_2.i0(canonicalPath, cacheDirPath)) {
                            // Preset so that a check which throws still counts as an error and the
                            // file is deleted.
                            error = "unreadable";
                            try {
                                error = activity.checkUpdateFile(file);
                            } catch (Exception e) {
                                // a failed check keeps "unreadable"
                            }
                            if (error != null) {
                                file.delete();
                            }
                        }
                    }
                    // This always hands off to the UI thread. error stays null when the file is
                    // missing or fails the path check; UpdateInstallTask repeats both checks and
                    // reports "failed" then.
                    activity.runOnUiThread(new UpdateInstallTask(error, callback, activity, update));
                    return;
                case 1:
                    U_2 queue = (U_2) this.target;
                    t1.D_2 builder = (t1.D_2) this.payload;
                    b0.D_2 readingPeriod = (b0.D_2) this.callback;
                    S.e_2 collector = queue.c;
                    X_2 list = builder.f();
                    F1.p_2 tracker = collector.n;
                    K.X_2 player = collector.q;
                    // getClass() throws NullPointerException here if player or tracker is null,
                    // before any field is written.
                    player.getClass();
                    tracker.getClass();
                    tracker.b = t1.G.o(list);
                    // An empty list leaves e and f at their earlier values.
                    if (!list.isEmpty()) {
                        tracker.e = (b0.D_2) list.get(0);
                        readingPeriod.getClass();
                        tracker.f = readingPeriod;
                    }
                    // Computed only while still null; once set, the value is reused.
                    if (((b0.D_2) tracker.d_3) == null) {
                        tracker.d_3 = F1.p_2.e(player, (t1.G) tracker.b, (b0.D_2) tracker.e, (a0) tracker.a);
                    }
                    tracker.i(((R.F_2) player).D());
                    return;
                case 2:
                    AudioTrack audioTrack = (AudioTrack) this.target;
                    Handler handler = (Handler) this.payload;
                    N.p_2 listener = (N.p_2) this.callback;
                    try {
                        audioTrack.flush();
                        audioTrack.release();
                    } finally {
                        // Skipped once the handler's thread has ended, since its looper would
                        // never run the message.
                        if (handler.getLooper().getThread().isAlive()) {
                            handler.post(new L.a_2(13, listener));
                        }
                        // Whichever call brings T.C_2.u to zero shuts the executor down and clears
                        // it, all while holding T.C_2.s.
                        synchronized (T.C_2.s) {
                            int remaining = T.C_2.u - 1;
                            T.C_2.u = remaining;
                            if (remaining == 0) {
                                ExecutorService executorService = T.C_2.t;
                                executorService.getClass();
                                executorService.shutdown();
                                T.C_2.t = null;
                            }
                        }
                    }
                    return;
                default:
                    B.g_2 syncCompat = (B.g_2) this.target;
                    SurfaceView surfaceView = (SurfaceView) this.payload;
                    L.a_2 onAdded = (L.a_2) this.callback;
                    syncCompat.getClass();
                    AttachedSurfaceControl rootSurfaceControl = surfaceView.getRootSurfaceControl();
                    // Null when the view is not attached to a window; nothing is done then.
                    if (rootSurfaceControl != null) {
                        SurfaceSyncGroup group = R.C_2.g();
                        // Stored before adding, so syncCompat.l already holds the group when
                        // onAdded runs.
                        syncCompat.l = group;
                        o2.d_2.t(group.add(rootSurfaceControl, new T0.F_2()));
                        onAdded.run();
                        T.a_2.t(rootSurfaceControl, K.e_2.h());
                    }
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as IOException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
