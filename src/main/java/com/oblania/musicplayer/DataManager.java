/*
 * Holds the user's playlists and favorites in memory and mirrors them to two JSON files in the
 * app's private files, rewriting a whole file on every save. readData fills the lists from those
 * files. Changes go through addPlaylist, deletePlaylist, savePlaylists or toggleFavorite, and the
 * saving methods write after changing the list. prepareTracks also indexes each track it copies by
 * id, which is how findTrack later resolves an id from a list row. The current album and genre are
 * plain holders: one screen sets them and another reads them.
 */
package com.oblania.musicplayer;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import unnamed.GenreItem;
import unnamed.PlaylistObject;
import unnamed.Track;

/**
 * The user's playlists and favorites, kept as JSON in the app's files, and what the open screens
 * show: the current album or genre, and the tracks prepared for the lists by id.
 */
public class DataManager {

    /**
     * Both names are plain file names inside the app's files directory, used with openFileInput,
     * openFileOutput and getFileStreamPath.
     */
    private static final String PLAYLISTS_FILE = "playlists.json";
    private static final String FAVORITES_FILE = "favorites.json";

    private Context context;
    /**
     * null until readData finds the playlists file or createDefaultPlaylists runs; addPlaylist,
     * deletePlaylist and savePlaylists iterate it and need it set.
     */
    private ArrayList<PlaylistObject> playlists;
    /**
     * Starts empty rather than null, so favorites can be read and toggled before any file exists.
     */
    private ArrayList<Track> favorites = new ArrayList<Track>();
    /**
     * Holds every track ever passed to prepareTracks, keyed by id. A later track with the same id
     * replaces the earlier one, and entries are never dropped.
     */
    private HashMap<Long, Track> preparedTracks = new HashMap<Long, Track>();
    private PlaylistObject currentAlbum;
    private GenreItem currentGenre;
    private boolean firstLoad;

    public DataManager(Context context) {
        // Keeps the application context, so this object does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    /** Reads the saved playlists and favorites. */
    public void readData() {
        // A missing file leaves the matching field as it was. Any parse or I/O failure is printed
        // and ends reading, so a bad playlists file also means the favorites file is not read.
        try {
            JSONArray saved = readJson(PLAYLISTS_FILE);
            if (saved != null) {
                // Assigned before the loop, so a bad entry leaves playlists holding the entries
                // read before it.
                playlists = new ArrayList<PlaylistObject>();
                for (int i = 0; i < saved.length(); i++) {
                    JSONObject item = saved.getJSONObject(i);
                    playlists.add(new PlaylistObject(item.getLong("id"), item.getString("name"), toTracks(item.getJSONArray("tracks"))));
                }
            }
            saved = readJson(FAVORITES_FILE);
            if (saved != null) {
                favorites = toTracks(saved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** null until playlists were first saved. */
    public ArrayList<PlaylistObject> getPlaylists() {
        return playlists;
    }

    /**
     * Replaces any existing list with count playlists named by the format string with 1..count,
     * which get ids 1..count. Nothing is saved here.
     */
    public void createDefaultPlaylists(int count) {
        playlists = new ArrayList<PlaylistObject>();
        for (int i = 1; i <= count; i++) {
            addPlaylist(context.getString(R.string.format_default_playlist, i));
        }
    }

    public void addPlaylist(String name) {
        // A new id is one above the highest existing id, and at least 1. With ids 1 and 4 the next
        // is 5; with none it is 1. The list is not saved here.
        long id = 1;
        for (PlaylistObject playlist : playlists) {
            id = Math.max(id, playlist.getId() + 1);
        }
        playlists.add(new PlaylistObject(id, name, new ArrayList<Track>()));
    }

    public void removePlaylist(PlaylistObject playlist) {
        deletePlaylist(playlist.getId());
    }

    public void deletePlaylist(long id) {
        // Returns right after removing, so iteration does not continue over a changed list. An
        // unknown id leaves both the list and the file untouched.
        for (PlaylistObject playlist : playlists) {
            if (playlist.getId() == id) {
                playlists.remove(playlist);
                savePlaylists();
                return;
            }
        }
    }

    public void savePlaylists() {
        try {
            JSONArray items = new JSONArray();
            // Writes every playlist with all its tracks, replacing the file; on a JSONException
            // the error is printed and nothing is written.
            for (PlaylistObject playlist : playlists) {
                items.put(new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
                        .put("tracks", toJson(playlist.getTracks())));
            }
            writeJson(PLAYLISTS_FILE, items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A new list of the same playlists, for a screen to keep. */
    public ArrayList<PlaylistObject> preparePlaylists(Context context, ArrayList<PlaylistObject> playlists) {
        return playlists == null ? null : new ArrayList<PlaylistObject>(playlists);
    }

    /** A new list of the same tracks, for a screen to keep; each is then found by its id. */
    public ArrayList<Track> prepareTracks(Context context, ArrayList<Track> tracks) {
        // null in gives null out, which FragmentDetailTracks shows as a failed load. Every track
        // is indexed before the copy is returned.
        if (tracks == null) {
            return null;
        }
        for (Track track : tracks) {
            preparedTracks.put(track.getId(), track);
        }
        return new ArrayList<Track>(tracks);
    }

    public Track findTrack(long id) {
        return preparedTracks.get(id);
    }

    public ArrayList<Track> getFavorites() {
        return favorites;
    }

    /** Adds the track to the favorites, or removes it when it is there; true when it was added. */
    public boolean toggleFavorite(Track track) {
        // Matching is by id, so a different Track instance with the same id still removes the
        // favorite. The break matters: continuing the for-each after a remove would throw
        // ConcurrentModificationException. The file is rewritten in both cases.
        boolean added = true;
        for (Track favorite : favorites) {
            if (favorite.getId() == track.getId()) {
                favorites.remove(favorite);
                added = false;
                break;
            }
        }
        if (added) {
            favorites.add(track);
        }
        writeJson(FAVORITES_FILE, toJson(favorites));
        return added;
    }

    public PlaylistObject getCurrentAlbum() {
        return currentAlbum;
    }

    public void setCurrentAlbum(PlaylistObject currentAlbum) {
        this.currentAlbum = currentAlbum;
    }

    public GenreItem getCurrentGenre() {
        return currentGenre;
    }

    public void setCurrentGenre(GenreItem currentGenre) {
        this.currentGenre = currentGenre;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * A null artist or artwork leaves that key out, because JSONObject.put removes a key for a
     * null value. That is why toTracks reads those two with optString. On a JSONException the
     * tracks written so far are returned.
     */
    private static JSONArray toJson(ArrayList<Track> tracks) {
        JSONArray items = new JSONArray();
        try {
            for (Track track : tracks) {
                items.put(new JSONObject().put("id", track.getId()).put("title", track.getTitle())
                        .put("artist", track.getArtist()).put("artwork", track.getArtworkPath())
                        .put("path", track.getPath()).put("duration", track.getDuration()).put("local", track.isLocal()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Throws when a required key is missing or has the wrong type; readData prints that error.
     */
    private static ArrayList<Track> toTracks(JSONArray items) throws JSONException {
        ArrayList<Track> tracks = new ArrayList<Track>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            tracks.add(new Track(item.getLong("id"), item.getString("title"), item.optString("artist", null),
                    item.optString("artwork", null), item.getString("path"), item.getLong("duration"), item.getBoolean("local")));
        }
        return tracks;
    }

    private JSONArray readJson(String name) throws Exception {
        // A missing file gives null, which tells the caller to keep its current data.
        if (!context.getFileStreamPath(name).exists()) {
            return null;
        }
        InputStream in = context.openFileInput(name);
        try {
            // The \A delimiter makes next() return the whole stream as one token. An empty file
            // makes next() throw NoSuchElementException, which reaches readData's catch.
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }
    }

    /**
     * MODE_PRIVATE replaces the file's contents. A failure is only printed, and the in-memory data
     * stays changed.
     */
    private void writeJson(String name, JSONArray items) {
        try {
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(items.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
