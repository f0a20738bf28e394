/*
 * Holds one song's fields, all set once by the constructor. The local flag tells callers whether
 * to read art through getArtworkUri or getArtworkPath, and isInvalid reports a track with no path
 * to play from.
 */
package unnamed;

import android.net.Uri;

/**
 * A song: from the device (local, played from its file, art from the album art Uri) or from
 * SoundCloud (played from its stream URL, art from a remote path).
 */
public class Track {

    private long id;
    private String title;
    private String artist;
    private String artwork;
    private String path;
    private long duration;
    private boolean local;

    public Track(long id, String title, String artist, String artwork, String path, long duration, boolean local) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.artwork = artwork;
        this.path = path;
        this.duration = duration;
        this.local = local;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtworkPath() {
        return artwork;
    }

    /**
     * Gives null when StringUtils.isEmpty reports the artwork empty. Any other string is parsed as
     * it stands, with no check that it forms a usable Uri.
     */
    public Uri getArtworkUri() {
        return StringUtils.isEmpty(artwork) ? null : Uri.parse(artwork);
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isLocal() {
        return local;
    }

    /** Nothing to play from. */
    public boolean isInvalid() {
        // Depends only on path, so a local track and a remote track are judged the same way.
        return StringUtils.isEmpty(path);
    }
}
