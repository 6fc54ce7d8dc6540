/*
 * Carries a kind, a target and a value, so one Runnable type can stand for several posted steps;
 * run() picks the step by kind.
 */
package app.util;

import android.net.Network;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

/**
 * Posted step chosen by kind; kind 7 hands a newly available network to the player activity.
 */
public final class Task implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public Task(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // Every other kind is a no-op; a target or value of the wrong type throws
        // ClassCastException.
        if (this.kind == 7) {
            ((Media3PlayerActivity) this.target).onNetworkAvailable((Network) this.value);
        }
    }
}
