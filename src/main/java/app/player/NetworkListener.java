/*
 * Network callback whose behavior depends on kind. For kind 0, each newly available network is
 * handed to the player activity by posting a task on the activity's handler, so the work runs on
 * that handler's thread instead of the callback thread. Other kinds ignore availability.
 * Capability changes and losses fall through to the base callback for every kind.
 */
package app.player;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import app.util.Checks;
import app.util.Task;

public final class NetworkListener extends ConnectivityManager.NetworkCallback {

    /**
     * Selects the behavior in each callback; only 0 has handling of its own.
     */
    public final int kind;
    public final Object target;

    public NetworkListener(int i, Object target) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public void onAvailable(Network network) {
        switch (this.kind) {
            case 0:
                Checks.checkParameter(network, "network");
                // When kind is 0, target must be a Media3PlayerActivity or this cast throws.
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                Handler handler = activity.handler;
                handler.post(new Task(7, activity, network));
                return;
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        switch (this.kind) {
            default:
                super.onCapabilitiesChanged(network, networkCapabilities);
                return;
        }
    }

    @Override
    public void onLost(Network network) {
        switch (this.kind) {
            default:
                super.onLost(network);
                return;
        }
    }
}
