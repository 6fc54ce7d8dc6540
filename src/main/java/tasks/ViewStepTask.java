/*
 * Posted step that moves focus back to a View when run; any kind other than 4 throws
 * IllegalStateException, so target is only cast for kind 4.
 */
package tasks;

import android.view.View;

/**
 * A view step posted to run later. Kind 4: target is a View; gives focus back to it.
 */
public final class ViewStepTask implements Runnable {
    public final int kind;
    public final Object target;

    public ViewStepTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind != 4) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        ((View) target).requestFocus();
    }
}
