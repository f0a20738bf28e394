/*
 * Builds the bottom sheet's player view and exposes update methods that the activity calls when
 * the music service reports changes; it keeps no playback state of its own. The three buttons only
 * send action strings through MainActivity.sendPlayerAction, and showLoading reads the current
 * track straight from PlayerManager. Every view field is set in onCreateView, so the update
 * methods need it to have run first.
 */
package com.oblania.musicplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblania.musicplayer.MainActivity;
import com.oblania.musicplayer.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.PlayerManager;
import unnamed.Track;
import unnamed.TrackAdapter;

/** The full player in the bottom sheet: the current track, its controls, its duration and the queue. */
public class FragmentPlayerListenMusic extends Fragment implements View.OnClickListener {

    private MainActivity activity;
    private TextView titleText;
    private TextView artistText;
    private TextView durationText;
    private TextView playButton;
    private View controls;
    private View progressBar;
    private RecyclerView queueList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        // Cast so the buttons can reach sendPlayerAction and the queue can be passed to
        // showTracks.
        activity = (MainActivity) getActivity();
        titleText = (TextView) view.findViewById(R.id.tv_player_title);
        artistText = (TextView) view.findViewById(R.id.tv_player_artist);
        durationText = (TextView) view.findViewById(R.id.tv_duration);
        playButton = (TextView) view.findViewById(R.id.btn_player_play);
        controls = view.findViewById(R.id.layout_player_controls);
        progressBar = view.findViewById(R.id.progress_player);
        queueList = (RecyclerView) view.findViewById(R.id.list_queue);
        queueList.setLayoutManager(new LinearLayoutManager(activity));
        // One listener serves all three buttons; onClick tells them apart by id.
        for (int id : new int[]{R.id.btn_player_prev, R.id.btn_player_play, R.id.btn_player_next}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    public void setTrackList(ArrayList<Track> tracks) {
        // The queue reuses the shared track-list rendering, with no header row.
        FragmentDetailTracks.showTracks(activity, queueList, tracks, null);
    }

    public void updatePlayState(boolean playing) {
        // The icon strings go through Html.fromHtml, so they may hold entities or markup rather
        // than plain text.
        playButton.setText(Html.fromHtml(getString(playing ? R.string.icon_pause : R.string.icon_play)));
    }

    public void updateDuration(int duration) {
        // Milliseconds to m:ss: 185000 gives 3 minutes and 185 % 60 = 5 seconds, so "3:05";
        // minutes are not wrapped into hours, and Locale.US keeps the digits ASCII.
        durationText.setText(String.format(Locale.US, "%d:%02d", duration / 60000, duration / 1000 % 60));
    }

    /** true shows the spinner in place of the controls, and the track that is loading. */
    public void showLoading(boolean loading) {
        // INVISIBLE keeps the controls' space so the layout does not jump, while the spinner is
        // GONE when hidden.
        controls.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Title and artist are refreshed on both calls, so the labels follow a track change
        // whether loading begins or ends.
        Track track = PlayerManager.getInstance().getCurrentTrack();
        if (track != null) {
            titleText.setText(track.getTitle());
            artistText.setText(TrackAdapter.artistName(activity, track));
        }
    }

    public void onPlayerStopped() {
        updatePlayState(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_player_play:
                // These strings are all this fragment sends; the resulting playback state comes
                // back through the update methods.
                activity.sendPlayerAction(".action.TOGGLE_PLAYBACK");
                break;
            case R.id.btn_player_next:
                activity.sendPlayerAction(".action.NEXT");
                break;
            case R.id.btn_player_prev:
                activity.sendPlayerAction(".action.PREVIOUS");
                break;
        }
    }
}
