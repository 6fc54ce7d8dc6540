package app.player;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import app.util.Checks;
import app.util.NetworkMonitor;
import app.util.NetworkUtils;
import app.util.Task;
import app.util.DelayedTask;

import java.util.ArrayList;

/**
 * Network callback shared by two owners: kind 0 serves the player activity, kind 1 a
 * NetworkMonitor.
 */
public final class NetworkListener extends ConnectivityManager.NetworkCallback {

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
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                Handler handler = activity.handler;
                handler.post(new Task(7, activity, network));
                return;
            default:
                NetworkMonitor networkMonitor = (NetworkMonitor) this.target;
                ConnectivityManager connectivityManager = (ConnectivityManager) networkMonitor.state.manager;
                // Capabilities are read at once, while the network is known to be available, and
                // handed over as a list.
                ArrayList capabilityList = NetworkUtils.capabilityList(connectivityManager.getNetworkCapabilities(network));
                Task task = new Task(17, networkMonitor, capabilityList);
                networkMonitor.handler.post(task);
                return;
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        switch (this.kind) {
            // Only the monitor reacts to capability changes; the activity keeps the default
            // behaviour.
            case 1:
                NetworkMonitor networkMonitor = (NetworkMonitor) this.target;
                networkMonitor.state.getClass();
                ArrayList capabilityList = NetworkUtils.capabilityList(networkCapabilities);
                Task task = new Task(17, networkMonitor, capabilityList);
                networkMonitor.handler.post(task);
                return;
            default:
                super.onCapabilitiesChanged(network, networkCapabilities);
                return;
        }
    }

    @Override
    public void onLost(Network network) {
        switch (this.kind) {
            case 1:
                NetworkMonitor networkMonitor = (NetworkMonitor) this.target;
                Handler handler = networkMonitor.handler;
                DelayedTask delayedTask = new DelayedTask(11, networkMonitor);
                // Loss is acted on after 500 ms, giving a replacement network a chance to appear
                // first.
                handler.postDelayed(delayedTask, 500L);
                return;
            default:
                super.onLost(network);
                return;
        }
    }
}
