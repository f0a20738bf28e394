/*
 * Searches tracks online for a query and lists the results beneath a banner ad. The first query
 * comes from the fragment arguments in onExtractData and is searched as soon as findView has wired
 * the views; search can be called again later with another query. Each search URL-encodes the
 * query, calls SearchApi on the shared executor, prepares the tracks through dataManager and hands
 * them to the UI thread, where showResults replaces the adapter or shows a no-songs message. The
 * destroyed flag keeps a late result from touching views after onDestroy.
 */
package com.oblania.musicplayer.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblania.musicplayer.MainActivity;
import com.oblania.musicplayer.R;
import com.oblania.musicplayer.abtractclass.fragment.DBFragment;
import com.oblania.musicplayer.view.CircularProgressBar;
import com.oblania.musicplayer.view.DividerItemDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import unnamed.DataNotifier;
import unnamed.DeviceUtils;
import unnamed.SearchApi;
import unnamed.StringUtils;
import unnamed.ThreadManager;
import unnamed.TrackAdapter;
import unnamed.Track;

public class FragmentSearchTrack extends DBFragment implements DataNotifier {
    public static final String TAG = FragmentSearchTrack.class.getSimpleName();

    private MainActivity activity;
    private RecyclerView recyclerView;
    private TextView noResultText;
    private TrackAdapter adapter;
    /**
     * List backing the current adapter; cleared when new results replace it and in onDestroy.
     */
    private ArrayList<Track> tracks;
    private CircularProgressBar progressBar;
    /**
     * Set from the arguments, then overwritten only by a search that passes both the empty and the
     * online check.
     */
    private String query;
    /**
     * Set in onDestroy and checked by showResults, because the background search can finish after
     * the fragment is gone.
     */
    private boolean destroyed;
    AdRequest adRequest;
    private AdView adView;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_songs, container, false);
    }

    @Override
    public void findView() {
        activity = (MainActivity) getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_datas);
        setupRecyclerView();
        noResultText=(TextView)rootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(activity.textTypeface);
        progressBar=(CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        // Runs the argument query right away; an empty query only shows a toast.
        search(query);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adRequest=new AdRequest.Builder().build();
        adView=(AdView)view.findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }

    private void setupRecyclerView() {
        Drawable vDivider = activity.getResources().getDrawable(R.drawable.alpha_vertical_divider);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL, vDivider));
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void showResults(final ArrayList<Track> results){
        // Results arrive from a background task, so nothing is touched once the fragment is
        // destroyed.
        if (!destroyed) {
            recyclerView.setAdapter(null);
            if (tracks != null) {
                tracks.clear();
                tracks = null;
            }

            // A non-null but empty list shows the no-songs text and leaves the list hidden; a null
            // result never reaches here because search reports it as a server error.
            if(results!= null && results.size() > 0){
                tracks = results;
                noResultText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new TrackAdapter(activity, tracks, activity.titleTypeface, activity.subtitleTypeface);
                recyclerView.setAdapter(adapter);
                adapter.setOnTrackListener(new TrackAdapter.OnTrackListener() {
                    @Override
                    public void onTrackClick(Track track) {
                        // ArrayList.clone gives a shallow copy, so the queue handed to the player
                        // is not emptied when tracks is cleared on the next search or in
                        // onDestroy.
                        activity.playTracks(track, (ArrayList<Track>)results.clone());
                    }

                    @Override
                    public void onTrackMenuClick(View view, Track track) {
                        activity.showTrackMenu(view, track);
                    }
                });
            } else {
                noResultText.setText(R.string.title_no_songs);
                noResultText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        adView.destroy();
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }
    }

    public  void search(String query){
        // Checks run in order, empty query first and then connectivity; either failure only shows
        // a toast and starts no request.
        if(StringUtils.isEmpty(query)){
            activity.showToast(R.string.info_empty);
        }else if(!DeviceUtils.isOnline(activity)){
            activity.showToast(R.string.info_lose_internet);
        }else {
            // Stored before the background task starts, because the task reads the query back from
            // this field.
            this.query = query;
            noResultText.setVisibility(View.GONE);
            showProgress(true);
            // The list stays hidden while loading; showResults makes it visible again only for
            // non-empty results.
            recyclerView.setVisibility(View.GONE);

            ThreadManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String searchQuery = StringUtils.urlEncode(FragmentSearchTrack.this.query);
                    final ArrayList<Track> tracks = SearchApi.searchTracks(searchQuery, 0, 80);
                    final ArrayList<Track> results = activity.dataManager.prepareTracks(activity, tracks);
                    if (results != null && results.size() > 0) {
                        tracks.clear();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The progress bar is hidden and the keyboard dismissed on every
                            // outcome; a null result means the request failed and shows a
                            // server-error toast.
                            showProgress(false);
                            activity.hideVirtualKeyboard();
                            if(results == null){
                                activity.showToast(R.string.info_server_error);
                            } else {
                                showResults(results);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Null-guarded because progressBar is only assigned in findView.
     */
    public void showProgress(boolean show){
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void notifyData() {
        // Redraws the current rows without searching again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onExtractData() {
        super.onExtractData();
        // Without arguments, query stays null and the first search in findView only shows the
        // empty-query toast.
        Bundle bundle = getArguments();
        if (bundle != null) {
            query = bundle.getString("bonus_data");
        }
    }

    @Override
    public boolean isShowingProgress(){
        // Progress counts as showing only when the bar exists and is currently visible.
        return progressBar!=null && progressBar.getVisibility() == View.VISIBLE;
    }
}
