/*
 * A process-wide receiver for connectivity broadcasts: start registers it once, onReceive checks
 * DeviceUtils.isOnline and passes the result to every listener, and stop unregisters it and drops
 * them. The listener list and the started flag are its shared state, and the flag is what pairs
 * each start with a stop.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.oblania.musicplayer.DBFragmentActivity;

import java.util.ArrayList;

/** Tells the registered listeners when connectivity changes, and whether the device is online. */
public class ConnectivityMonitor extends BroadcastReceiver {

    private static ConnectivityMonitor instance;
    private Context context;
    private ArrayList<DBFragmentActivity.NetworkListener> listeners = new ArrayList<DBFragmentActivity.NetworkListener>();
    private boolean started;

    public static synchronized ConnectivityMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectivityMonitor();
        }
        // Keeps the application context, not the caller's, so the singleton holds no activity;
        // every call replaces it.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void addListener(DBFragmentActivity.NetworkListener listener) {
        listeners.add(listener);
    }

    public void start() {
        // The flag makes repeated starts harmless and lets stop skip unregistering a receiver that
        // was never registered, which would throw.
        if (!started) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            started = true;
        }
    }

    /** Stops listening and forgets the listeners. */
    public void stop() {
        if (started) {
            context.unregisterReceiver(this);
            started = false;
        }
        listeners.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast's extras are ignored; the state is read fresh each time, so listeners
        // always get a plain true or false.
        boolean online = DeviceUtils.isOnline(context);
        for (DBFragmentActivity.NetworkListener listener : listeners) {
            listener.onNetworkStateChanged(online);
        }
    }
}
