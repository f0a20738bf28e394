/*
 * Callbacks covering the player's lifecycle, from loading through play-state and duration changes
 * to stop, error and completion.
 */
package unnamed;

/** What the music service reports, on the main thread. */
public interface PlayerListener {

    void onPlayerLoading();

    void onPlayerLoaded();

    void onDurationUpdated(int duration);

    void onPlayStateChanged(boolean playing);

    void onPlayerStopped();

    void onPlayerError();

    void onPlayerCompleted();
}
