/*
 * Lists the device's music in a RecyclerView under a header row that opens the favorites screen.
 * startLoadData reads MediaStore once on the shared executor, passes the songs through the
 * activity's dataManager and swaps them in on the UI thread. Both findView and the loader end in
 * filterTracks, which reapplies the last saved query to the current list. The filter field is the
 * state they share, so a query typed before the songs arrive still applies when they do.
 */
package com.oblania.musicplayer.fragment;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblania.musicplayer.MainActivity;
import com.oblania.musicplayer.R;
import com.oblania.musicplayer.abtractclass.fragment.DBFragment;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.StringUtils;
import unnamed.ThreadManager;
import unnamed.Track;

/** The device's songs, as filtered by the search text, below a header row that opens the favorites. */
public class FragmentLibraryHome extends DBFragment implements View.OnClickListener {

    /**
     * Each song's artwork URI is this base with its album id appended, e.g. album 7 gives the base
     * followed by /7.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private MainActivity activity;
    private RecyclerView recyclerView;
    private View headerView;
    /**
     * Starts empty so filterTracks can run from findView before the load finishes; it is only ever
     * replaced whole, on the UI thread.
     */
    private ArrayList<Track> tracks = new ArrayList<Track>();
    /**
     * The last query given to filterTracks; null until one is set, which shows every song.
     */
    private String filter;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_datas, container, false);
    }

    @Override
    public void findView() {
        // Must run before loading can start, since startLoadData does nothing while activity is
        // still null.
        activity = (MainActivity) getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_datas);
        setUpList(recyclerView);
        // Inflated with no parent; showTracks is handed it as the list's header view.
        headerView = LayoutInflater.from(activity).inflate(R.layout.item_header_library, null);
        headerView.setOnClickListener(this);
        filterTracks(filter);
    }

    @Override
    public void startLoadData() {
        super.startLoadData();
        // The loaded flag keeps the MediaStore query to one run per fragment, and it is set before
        // the background work so a second call during the load starts nothing.
        if (!isDataLoaded() && activity != null) {
            setDataLoaded(true);
            ThreadManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread, so both the ContentResolver query and
                    // prepareTracks happen here.
                    final ArrayList<Track> songs = activity.dataManager.prepareTracks(activity, readSongs());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned only on the UI thread, so filterTracks never reads a list
                            // while it is being built.
                            tracks = songs;
                            filterTracks(filter);
                        }
                    });
                }
            });
        }
    }

    private ArrayList<Track> readSongs() {
        ArrayList<Track> songs = new ArrayList<Track>();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID};
        // Only rows flagged as music, sorted by title; the order of columns fixes the indexes read
        // below: 0 id, 1 title, 2 artist, 3 data, 4 duration, 5 album id.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Track takes the artwork before the file path, so the arguments do not follow the
                // cursor's column order.
                songs.add(new Track(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        ContentUris.withAppendedId(ALBUM_ART, cursor.getLong(5)).toString(), cursor.getString(3), cursor.getLong(4), true));
            }
            cursor.close();
        }
        return songs;
    }

    /** Shows the songs whose title or artist contains the query, all of them for an empty one. */
    public void filterTracks(String query) {
        filter = query;
        // An empty text matches everything, since every string contains it; lower-casing both
        // sides in the default locale makes the match case-insensitive, e.g. "bea" keeps a title
        // "The Beatles".
        String text = StringUtils.isEmpty(query) ? "" : query.toLowerCase(Locale.getDefault());
        ArrayList<Track> shown = new ArrayList<Track>();
        for (Track track : tracks) {
            if (contains(track.getTitle(), text) || contains(track.getArtist(), text)) {
                shown.add(track);
            }
        }
        FragmentDetailTracks.showTracks(activity, recyclerView, shown, headerView);
    }

    private static boolean contains(String value, String text) {
        // A null title or artist never matches, not even the empty query, so such a track is kept
        // only through its other field.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }

    @Override
    public void onClick(View view) {
        // The type key tells FragmentDetailTracks which list to show; title and detail mode are
        // set before the switch so the new screen opens under them.
        Bundle data = new Bundle();
        data.putInt("type", FragmentDetailTracks.TYPE_FAVORITE);
        activity.setActionBarTitleRes(R.string.title_favorite);
        activity.setDetailMode(true);
        activity.goToFragment("TAG_FRAGMENT_FAVORITE", R.id.container, FragmentDetailTracks.class.getName(), 0, data);
    }
}
