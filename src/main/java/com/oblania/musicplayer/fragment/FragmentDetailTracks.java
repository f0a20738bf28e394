/*
 * Shows the tracks chosen by the type argument, loaded once per refresh on a worker thread and
 * bound on the UI thread. startLoadData marks the data loaded, shows the progress bar and hands
 * loadTracks to ThreadManager's executor. The result passes through DataManager.prepareTracks so
 * rows can later be found by id. Back on the UI thread the progress bar hides, and the tracks are
 * either reported as a server error (null) or bound. showTracks is static and takes an optional
 * header view.
 */
package com.oblania.musicplayer.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblania.musicplayer.MainActivity;
import com.oblania.musicplayer.R;
import com.oblania.musicplayer.abtractclass.fragment.DBFragment;
import com.oblania.musicplayer.view.CircularProgressBar;

import java.util.ArrayList;

import unnamed.SearchApi;
import unnamed.StringUtils;
import unnamed.ThreadManager;
import unnamed.Track;
import unnamed.TrackAdapter;

/**
 * The tracks of the argument "type": 12 and 13 the current album's, TYPE_FAVORITE the favorites,
 * 16 SoundCloud's for the current genre's name, 15 SoundCloud's for no query.
 */
public class FragmentDetailTracks extends DBFragment {

    public static final int TYPE_FAVORITE = 14;

    private MainActivity activity;
    private int type;
    private RecyclerView recyclerView;
    private TextView noResultText;
    private CircularProgressBar progressBar;

    /** Lists the tracks below the header, if any; a row plays with the list as queue. */
    static void showTracks(final MainActivity activity, RecyclerView recyclerView, final ArrayList<Track> tracks, View header) {
        // Clicking a row hands the whole list to playTracks along with the clicked track; the menu
        // button opens the activity's track menu.
        TrackAdapter adapter = new TrackAdapter(activity, tracks, activity.titleTypeface, activity.subtitleTypeface, header);
        adapter.setOnTrackListener(new TrackAdapter.OnTrackListener() {
            @Override
            public void onTrackClick(Track track) {
                activity.playTracks(track, tracks);
            }

            @Override
            public void onTrackMenuClick(View view, Track track) {
                activity.showTrackMenu(view, track);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onExtractData() {
        super.onExtractData();
        // A missing type key reads as 0 and falls to the default search in loadTracks.
        type = getArguments().getInt("type");
    }

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_songs, container, false);
    }

    @Override
    public void findView() {
        // activity is set here, which is what lets startLoadData run; before findView it is null
        // and loading is skipped.
        activity = (MainActivity) getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_datas);
        setUpList(recyclerView);
        noResultText = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(activity.textTypeface);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        // Loads as soon as the views exist, on every tab; the later first-tab call in onCreateView
        // finds the data already loaded.
        startLoadData();
    }

    @Override
    public void startLoadData() {
        super.startLoadData();
        if (!isDataLoaded() && activity != null) {
            // The flag is set before the worker starts, so a second call while loading does not
            // start another load.
            setDataLoaded(true);
            progressBar.setVisibility(View.VISIBLE);
            ThreadManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread, so loadTracks can search the network. The
                    // album, favorites and genre are read from DataManager at this moment.
                    final ArrayList<Track> tracks = activity.dataManager.prepareTracks(activity, loadTracks());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // null here means loadTracks returned null and is shown as a server
                            // error. An empty list shows the no-songs text instead.
                            if (tracks == null) {
                                activity.showToast(R.string.info_server_error);
                            } else {
                                noResultText.setText(R.string.title_no_songs);
                                noResultText.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
                                showTracks(activity, recyclerView, tracks, null);
                            }
                        }
                    });
                }
            });
        }
    }

    private ArrayList<Track> loadTracks() {
        switch (type) {
            case 12:
            case 13:
                // A current album must have been set in DataManager.
                return activity.dataManager.getCurrentAlbum().getTracks();
            case TYPE_FAVORITE:
                return activity.dataManager.getFavorites();
            case 16:
                // The current genre's name is URL-encoded before being passed as the query.
                return SearchApi.searchTracks(StringUtils.urlEncode(activity.dataManager.getCurrentGenre().getName()), 0, 80);
            default:
                return SearchApi.searchTracks(null, 0, 80);
        }
    }
}
