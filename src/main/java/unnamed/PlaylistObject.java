/*
 * A playlist value: a fixed id, a name that can be changed, and the track list it was given,
 * returned as that same list rather than a copy.
 */
package unnamed;

import java.util.ArrayList;

/** A named list of tracks: a playlist of the user's, or an album. */
public class PlaylistObject {

    private long id;
    private String name;
    private ArrayList<Track> tracks;

    public PlaylistObject(long id, String name, ArrayList<Track> tracks) {
        this.id = id;
        this.name = name;
        this.tracks = tracks;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }
}
