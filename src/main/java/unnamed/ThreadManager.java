/*
 * Keeps one lazily created, process-wide single-thread executor, so every task submitted through
 * getInstance().getExecutor() runs alone and in submission order on the same background thread.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The one background thread for network, storage and image work, in the order it is asked. */
public class ThreadManager {

    private static ThreadManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so that two first callers can't each build an instance, each with its own
     * executor thread.
     */
    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
