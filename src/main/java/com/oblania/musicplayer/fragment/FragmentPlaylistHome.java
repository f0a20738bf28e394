/*
 * Shows the saved playlists in a vertical list topped by a header with an add-playlist button,
 * alongside a banner ad and a Facebook native ad that fills its container once loaded. findView
 * wires the list and header, then startLoadData loads playlists once on the shared executor and
 * posts the prepared list to the UI thread, where showPlaylists swaps in a new adapter. The popup
 * menu and header button route rename, delete, play-all and add through the activity's dialogs and
 * player; add and delete reload everything through notifyData, while rename only redraws.
 * onDestroy clears the list, drops handler callbacks and releases both ad objects.
 */
package com.oblania.musicplayer.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.oblania.musicplayer.MainActivity;
import com.oblania.musicplayer.R;
import com.oblania.musicplayer.abtractclass.fragment.DBFragment;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionCallback;
import unnamed.DataNotifier;
import unnamed.PlaylistAdapter;
import unnamed.PlaylistObject;
import unnamed.ThreadManager;
import unnamed.Track;

public class FragmentPlaylistHome extends DBFragment implements View.OnClickListener, DataNotifier {

    public static final String TAG = FragmentPlaylistHome.class.getSimpleName();
    /**
     * Any callbacks still queued on this handler are removed in onDestroy.
     */
    private Handler handler = new Handler();
    private MainActivity activity;
    /**
     * List currently backing the adapter; replaced wholesale on every reload and cleared in
     * onDestroy.
     */
    private ArrayList<PlaylistObject> playlists;
    private PlaylistAdapter adapter;
    /**
     * Inflated once in createHeader and passed to every new PlaylistAdapter, so the same header
     * survives reloads.
     */
    private View headerView;
    private RecyclerView recyclerView;
    AdRequest adRequest;
    private AdView adView;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_datas, container, false);
    }

    @Override
    public void findView() {
        // activity must be set before setupRecyclerView and createHeader, since both use it for
        // resources, context and typefaces.
        activity = (MainActivity) getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_datas);
        setupRecyclerView();
        createHeader();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner is requested each time the view is created, and the native ad is requested
        // right after it.
        adRequest=new AdRequest.Builder().build();
        adView=(AdView)view.findViewById(R.id.adView);
        adView.loadAd(adRequest);
        loadNativeAd();
    }

    private void loadNativeAd(){
        // The placement id comes from a string resource; nothing is shown until onAdLoaded runs,
        // so an error leaves the container empty.
        nativeAd=new NativeAd(getContext(),getString(R.string.fb_nat));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Loading finishes asynchronously; if the fragment's view is already gone, the ad
                // is not inflated into a missing layout.
                if (getView() == null) {
                    return;
                }
                nativeAdContainer = (LinearLayout) getView().findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(getActivity());

                // Inflated with attachToRoot false so the container's layout params apply, then
                // added explicitly on the next line.
                nativeAdView =(LinearLayout)inflater.inflate(R.layout.native_ads_layout, nativeAdContainer, false);
                nativeAdContainer.addView(nativeAdView);

                ImageView adIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView adTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView adMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView adBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button adCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                adTitle.setText(nativeAd.getAdTitle());
                adSocialContext.setText(nativeAd.getAdSocialContext());
                adBody.setText(nativeAd.getAdBody());
                adCallToAction.setText(nativeAd.getAdCallToAction());

                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
                adMedia.setNativeAd(nativeAd);

                // The AdChoices container is looked up in the fragment's view, not inside the
                // inflated ad layout.
                LinearLayout adChoicesContainer = (LinearLayout) getView().findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Only the title and the call-to-action button are registered as clickable parts
                // of the ad.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);

                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    private void setupRecyclerView() {
        Drawable vDivider = activity.getResources().getDrawable(R.drawable.alpha_vertical_divider);
        recyclerView.addItemDecoration(new com.oblania.musicplayer.view.DividerItemDecoration(activity, LinearLayoutManager.VERTICAL, vDivider));
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip full relayouts.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void createHeader() {
        // Inflated with no parent, so the XML root's layout params are not resolved here; the
        // adapter places this view in the list.
        headerView = LayoutInflater.from(activity).inflate(R.layout.item_header_playlist, null);
        ((TextView) headerView.findViewById(R.id.tv_add_new_playlist)).setTypeface(activity.titleTypeface);
        headerView.findViewById(R.id.btn_add_playlist).setOnClickListener(this);
    }

    @Override
    public void startLoadData() {
        super.startLoadData();
        // The loaded flag makes repeated startLoadData calls load only once, and the null check
        // requires findView to have run; notifyData bypasses the flag to force a reload.
        if (!isDataLoaded() && activity != null) {
            setDataLoaded(true);
            loadPlaylists();
        }
    }

    private void loadPlaylists() {
        ThreadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, so reading and preparing playlists does not block
                // the UI.
                ArrayList<PlaylistObject> playlists = activity.dataManager.getPlaylists();
                if (playlists == null) {
                    // no playlists yet: create the default ones and read them again
                    activity.dataManager.createDefaultPlaylists(5);
                    activity.dataManager.savePlaylists();
                    playlists = activity.dataManager.getPlaylists();
                }
                // Only this prepared list reaches the UI thread; the raw list from getPlaylists is
                // not shown directly.
                final ArrayList<PlaylistObject> items = activity.dataManager.preparePlaylists(activity, playlists);
                // Adapter and RecyclerView changes must happen on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlaylists(items);
                    }
                });
            }
        });
    }

    private void showPlaylists(ArrayList<PlaylistObject> newPlaylists) {
        // The old adapter is detached before its list is cleared, so it never draws from the
        // emptied list.
        recyclerView.setAdapter(null);
        if (playlists != null) {
            playlists.clear();
            playlists = null;
        }

        playlists = newPlaylists;
        // With a null list no adapter is attached, so the header row is not shown either.
        if (newPlaylists != null) {
            adapter = new PlaylistAdapter(activity, newPlaylists, activity.titleTypeface, activity.subtitleTypeface, headerView);
            recyclerView.setAdapter(adapter);
            adapter.setOnPlaylistListener(new PlaylistAdapter.OnPlaylistListener() {
                @Override
                public void onPlaylistClick(PlaylistObject playlist) {
                    activity.openAlbum(playlist, 12);
                }

                @Override
                public void onPlaylistMenuClick(View view, final PlaylistObject playlist) {
                    // show option menu for playlist
                    showPlaylistMenu(view, playlist);
                }
            });
        }
    }

    /**
     * Three item ids are handled; any other id falls through, and every click still returns true,
     * so the menu consumes it.
     */
    public void showPlaylistMenu(View view, final PlaylistObject playlist) {
        final PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_playlist, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // rename playlist
                    case R.id.action_rename_playlist:
                        if (playlist != null) {
                            activity.showPlaylistDialog(true, playlist, new ActionCallback() {
                                @Override
                                public void onAction() {
                                    // Rename edits the playlist in place, so redrawing the rows is
                                    // enough and no reload is done.
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                        break;
                    // delete playlist
                    case R.id.action_delete_playlist:
                        if (playlist != null) {
                            confirmDeletePlaylist(playlist);
                        }
                        break;
                    // play all
                    case R.id.action_play_all:
                        if (playlist != null) {
                            ArrayList<Track> tracks = playlist.getTracks();
                            // Play-all starts at the first track with the whole playlist as the
                            // queue; a null or empty track list shows a toast instead.
                            if (tracks != null && tracks.size() > 0) {
                                activity.playTracks(tracks.get(0), tracks);
                            } else {
                                activity.showToast(R.string.info_nosong_playlist);
                            }
                        }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    private void confirmDeletePlaylist(final PlaylistObject playlist) {
        // Removal happens only inside the confirm callback; afterwards notifyData reloads the list
        // from dataManager.
        activity.showConfirmDialog(R.string.title_confirm, getString(R.string.info_delete_playlist), R.string.title_ok, R.string.title_cancel, new ActionCallback() {
            @Override
            public void onAction() {
                activity.dataManager.removePlaylist(playlist);
                notifyData();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the header's add button is handled; the dialog is opened with false and no
        // playlist, and a reload follows its action.
        switch (view.getId()) {
            case R.id.btn_add_playlist:
                activity.showPlaylistDialog(false, null, new ActionCallback() {
                    @Override
                    public void onAction() {
                        notifyData();
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playlists != null) {
            playlists.clear();
            playlists = null;
        }
        handler.removeCallbacksAndMessages(null);
        // Both ad objects are created in onViewCreated and released here with the fragment.
        adView.destroy();
        nativeAd.destroy();
    }

    @Override
    public void notifyData() {
        // Reloads regardless of the loaded flag, provided findView has already set activity.
        if (activity != null) {
            loadPlaylists();
        }
    }
}
