/*
 * Singleton state for playback: the queue, the current track and the MediaPlayer. The current
 * track is always taken from the queue by matching id, so setCurrentTrack and moveTrack fail when
 * the track is not in it. setPlayer owns the player's lifetime by releasing the old one, and
 * release clears everything.
 */
package unnamed;

import android.media.MediaPlayer;

import java.util.ArrayList;

/** The queue, its current track and the MediaPlayer that plays it. */
public class PlayerManager {

    private static PlayerManager instance;
    private ArrayList<Track> trackList;
    private Track currentTrack;
    private MediaPlayer player;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void setTrackList(ArrayList<Track> trackList) {
        this.trackList = trackList;
    }

    public boolean hasTrackList() {
        return trackList != null && trackList.size() > 0;
    }

    /** false when the track is not in the list. */
    public boolean setCurrentTrack(Track track) {
        // Matching by id means a copy with the same id selects the queue's own instance.
        int index = indexOf(track);
        if (index < 0) {
            return false;
        }
        currentTrack = trackList.get(index);
        return true;
    }

    /** Moves the current track by step through the list, round from its end to its start. */
    public boolean moveTrack(int step) {
        int index = indexOf(currentTrack);
        if (index < 0) {
            // Also false when no track is current or no queue is set.
            return false;
        }
        // Adding size keeps a negative step in range: index 0 with step -1 in a 5-track queue
        // gives (0 - 1 + 5) % 5 = 4, the last track; the formula holds for steps from -size
        // upward.
        currentTrack = trackList.get((index + step + trackList.size()) % trackList.size());
        return true;
    }

    private int indexOf(Track track) {
        if (track != null && trackList != null) {
            for (int i = 0; i < trackList.size(); i++) {
                if (trackList.get(i).getId() == track.getId()) {
                    return i;
                }
            }
        }
        // -1 covers a null track, a null queue and no match alike.
        return -1;
    }

    public Track getCurrentTrack() {
        return currentTrack;
    }

    public long getCurrentTrackId() {
        // -1 stands for no current track.
        return currentTrack != null ? currentTrack.getId() : -1;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /** Releases the player in use, if any, and keeps the new one. */
    public void setPlayer(MediaPlayer player) {
        if (this.player != null) {
            // After release the old player must not be used again.
            this.player.release();
        }
        this.player = player;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void release() {
        // The player is released first, then the queue and current track are cleared.
        setPlayer(null);
        trackList = null;
        currentTrack = null;
    }
}
