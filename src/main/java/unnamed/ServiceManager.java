/*
 * A singleton that is itself a PlayerListener and fans each callback out, in registration order,
 * to every added listener. release empties the list, so listeners must be added again after it.
 */
package unnamed;

import java.util.ArrayList;

/** Hands the music service's events on to the registered listeners. */
public class ServiceManager implements PlayerListener {

    private static ServiceManager instance;
    /**
     * Duplicates are allowed, so a listener added twice hears each event twice.
     */
    private ArrayList<PlayerListener> listeners = new ArrayList<PlayerListener>();

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public void addListener(PlayerListener listener) {
        // Listeners are never removed one by one; only release clears them.
        listeners.add(listener);
    }

    public void release() {
        listeners.clear();
    }

    @Override
    public void onPlayerLoading() {
        for (PlayerListener listener : listeners) {
            listener.onPlayerLoading();
        }
    }

    @Override
    public void onPlayerLoaded() {
        for (PlayerListener listener : listeners) {
            listener.onPlayerLoaded();
        }
    }

    @Override
    public void onDurationUpdated(int duration) {
        for (PlayerListener listener : listeners) {
            listener.onDurationUpdated(duration);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        for (PlayerListener listener : listeners) {
            listener.onPlayStateChanged(playing);
        }
    }

    @Override
    public void onPlayerStopped() {
        for (PlayerListener listener : listeners) {
            listener.onPlayerStopped();
        }
    }

    @Override
    public void onPlayerError() {
        for (PlayerListener listener : listeners) {
            listener.onPlayerError();
        }
    }

    @Override
    public void onPlayerCompleted() {
        for (PlayerListener listener : listeners) {
            listener.onPlayerCompleted();
        }
    }
}
