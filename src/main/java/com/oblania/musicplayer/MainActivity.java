/*
 * Runs the music player's main screen: an action bar, a pager with a library tab and a playlist
 * tab, a container for detail and search lists, and a bottom sheet that holds a compact
 * now-playing bar and the full player fragment. During onCreate it also starts push notifications,
 * loads interstitial ads, fetches a remote JSON config on a background task and asks for ad
 * consent, and the consent result rebuilds the shared static adRequest. PlayerListener callbacks
 * update the compact bar and pass on to listenMusicFragment, while button taps and chosen tracks
 * go out as action strings through sendPlayerAction. Search text filters the library tab in place,
 * but on other tabs it loads suggestions on a worker thread and opens a search fragment in the
 * container. The Back key first collapses the sheet, then lets added fragments consume it, then
 * returns to the tabs.
 */
package com.oblania.musicplayer;

import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.musicplayer.abtractclass.fragment.DBFragment;
import com.oblania.musicplayer.abtractclass.fragment.TabPagerAdapter;
import com.oblania.musicplayer.fragment.FragmentDetailTracks;
import com.oblania.musicplayer.fragment.FragmentDiscover;
import com.oblania.musicplayer.fragment.FragmentLibraryHome;
import com.oblania.musicplayer.fragment.FragmentPlayerListenMusic;
import com.oblania.musicplayer.fragment.FragmentPlaylistHome;
import com.oblania.musicplayer.fragment.FragmentSearchTrack;
import com.oblania.musicplayer.view.CircularProgressBar;
import com.oblania.musicplayer.view.DBViewPager;
import com.oblania.musicplayer.view.MaterialIconView;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SearchQueryListener;
import unnamed.GenreItem;
import unnamed.PlaylistObject;
import unnamed.Track;
import unnamed.AppPrefs;
import unnamed.DeviceUtils;
import unnamed.HttpHelper;
import unnamed.IntentHelper;
import unnamed.StringUtils;
import unnamed.AdLoader;
import unnamed.SuggestionAdapter;
import unnamed.PlayerManager;
import unnamed.ServiceManager;
import unnamed.SuggestionParser;
import unnamed.ConnectivityMonitor;
import unnamed.ThreadManager;
import unnamed.ImageLoader;
import unnamed.PlayerListener;

/**
 * Acts as its own click listener for the compact player buttons, as a network listener and as a
 * player listener, and registers itself for the last two in onCreate.
 */
public class MainActivity extends DBFragmentActivity implements View.OnClickListener, DBFragmentActivity.NetworkListener, PlayerListener {

    /**
     * Log tag built from the simple class name.
     */
    public final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Static so any code can read it without the activity; ConfigFetchTask writes it from the
     * "sound_cloud_client_id" key, and it keeps its previous value if the fetch or the parse
     * fails.
     */
    public static String soundCloudClientId = "";



	/* Configuration Link (Add the link to the json file in the String-strings.xml file) */

    static String configUrl = "" ;

    /**
     * Created in onCreate and prepared and loaded through AdLoader; each consent outcome calls
     * AdLoader.loadAd on this same instance again.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Replaced several times: twice in onCreate and again by showPersonalizedAds or
     * showNonPersonalizedAds, so any later reader sees whichever request was built last.
     */
    static public AdRequest adRequest ;

	/* END */




    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Index-aligned with fragments and with the tabs: position 0 is the library and position 1 is
     * the playlists, and onTabSelected and handleBackPressed look up titles by pager position, so
     * a new tab needs an entry in both lists in the same order.
     */
    private ArrayList<String> tabTitles = new ArrayList<String>();
    private Menu menu;
    private TabLayout tabLayout;
    private DBViewPager viewPager;
    private AppBarLayout appBar;
    private TabPagerAdapter pagerAdapter;
    private FrameLayout containerLayout;

    private TextView titleText;
    private TextView singerText;
    private ImageView albumArt;
    private MaterialIconView playButton;
    private MaterialIconView nextButton;
    private MaterialIconView prevButton;
    private CircularProgressBar loadingProgress;

    /**
     * Height of the collapsed bottom sheet, also used as bottom padding for the pager and the
     * detail container so the bar does not cover their last rows.
     */
    private int peekHeight;
    private RelativeLayout musicLayout;
    private View listenMusicLayout;
    private BottomSheetBehavior<View> bottomSheet;
    private FrameLayout playContainer;
    private FragmentDiscover discoverFragment;
    private FragmentLibraryHome libraryFragment;
    private FragmentPlaylistHome playlistFragment;
    private FragmentPlayerListenMusic listenMusicFragment;

    /**
     * Rebuilt on every suggestion response in fetchSuggestions and closed in onDestroy or when the
     * next response replaces it.
     */
    private MatrixCursor suggestionCursor;
    /**
     * Holds the same strings, in the same order, as the cursor rows, so a suggestion's position
     * can be used as an index into this list.
     */
    private ArrayList<String> suggestions;
    private String[] suggestionColumns;
    /**
     * Reused as the row buffer for every addRow call; this works because MatrixCursor copies the
     * values out of the array on each call.
     */
    private Object[] suggestionRow;

    /**
     * Its listener calls show() as soon as loading finishes, so this ad appears without any
     * further trigger once it arrives.
     */
    private InterstitialAd secondInterstitialAd ;

    /**
     * True between onResume and onPause; it is also set true in onCreate and false in onDestroy.
     */
    boolean isResumed ;


	/* Consent Form */

    private ConsentForm consentForm;
    Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findViewById below, because every view lookup depends on this
        // layout.
        setContentView(R.layout.activity_app_bar_main);

        // Set before ConfigFetchTask starts, because the task reads this static field from its
        // background thread.
        configUrl = getResources().getString(R.string.jason) ;

        isResumed = true ;

        /* OneSignal SDK */

        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).init();

        adRequest = new AdRequest.Builder().build() ;
        // A second interstitial, separate from the static one, with its own ad unit id and its own
        // listener.
        secondInterstitialAd = new InterstitialAd(this);
        secondInterstitialAd.setAdUnitId(getString(R.string.interstitial_home));
        secondInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                secondInterstitialAd.show();
            }
        });
        secondInterstitialAd.loadAd(adRequest);

        // Runs asynchronously, so soundCloudClientId may still hold its old value while the rest
        // of onCreate and the first screens run.
        new ConfigFetchTask().execute();

        initActionBar();

        setTranslucentStatus(true);


        dataManager.setFirstLoad(true);
        // Marked false again in onExitApp.
        AppPrefs.saveAppRunning(MainActivity.this, true);

        initData();




        // Taken from the layout, so it can be null; every use in this class checks for null first.
        listenMusicFragment = (FragmentPlayerListenMusic) getSupportFragmentManager().findFragmentById(R.id.fragment_listen_music);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // First color is for unselected tabs, second for the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.alpha_white), getResources().getColor(R.color.white));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);

        viewPager = (DBViewPager) findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(true);

        containerLayout = (FrameLayout) findViewById(R.id.container);
        // Returning true consumes every touch on this view, so touches never reach the views
        // beneath it.
        findViewById(R.id.img_touch).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

        isHomeScreen = true;

        // Must run after viewPager and containerLayout are assigned, because it can call
        // setListenMusicBarVisible, which pads both of them.
        initListenMusicBar();
        initTabs();

        registerPlayerListener(this);
        // The listener is registered only while the device is offline at startup.
        if (!DeviceUtils.isOnline(this))
            registerNetworkListener(this);

        checkNetwork();

        adRequest = new AdRequest.Builder().build();
        // Must exist before requestConsent, because each consent callback reloads this instance.
        interstitialAd = new InterstitialAd(this);

        //Prepare or load Ads
        AdLoader.setUp(interstitialAd);
        AdLoader.loadAd(interstitialAd);

        requestConsent();

    }

    /**
     * Maps the consent status to an ad mode: PERSONALIZED and NON_PERSONALIZED pick their mode
     * directly, and UNKNOWN shows the form only when the request location is in the EEA or
     * unknown, otherwise it uses personalized ads. A failed update falls back to the same location
     * check.
     */
    private void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.publisher_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d(TAG, "Showing Personalized ads");
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        Log.d(TAG, "Showing Non-Personalized ads");
                        showNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        Log.d(TAG, "Requesting Consent");
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            showPersonalizedAds();
                        }
                        break;
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e("Sam Sample", "+15555550100");
                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                    showConsentForm();
                } else {
                    showPersonalizedAds();
                }
            }
        });
    }

    /**
     * Builds the form that offers both the personalized and the non-personalized option and starts
     * loading it. The form is shown only from onConsentFormLoaded through showLoadedConsentForm,
     * because it can be shown only after loading has finished.
     */
    private void showConsentForm() {

        URL privacyUrl = null;
        try {
            // If the resource string is not a valid URL, the exception is printed and privacyUrl
            // stays null when passed to the builder.
            privacyUrl = new URL(getString(R.string.privacy_url));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.d(TAG, "Requesting Consent: onConsentFormLoaded");
                        showLoadedConsentForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        Log.d(TAG, "Requesting Consent: onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(TAG, "Requesting Consent: onConsentFormClosed");
                        // When the user picks the ad-free option, only a log line is written and
                        // no ad is reloaded here.
                        if (userPrefersAdFree) {
                            Log.d(TAG, "Requesting Consent: User prefers AdFree");
                        } else {
                            Log.d(TAG, "Requesting Consent: Requesting consent again");
                            switch (consentStatus) {
                                // UNKNOWN after closing is handled the same way as
                                // NON_PERSONALIZED.
                                case UNKNOWN:
                                    showNonPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();
                                    break;
                                case PERSONALIZED:
                                    showPersonalizedAds();
                                    break;
                            }

                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d(TAG, "Requesting Consent: onConsentFormError. Error - " + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    /**
     * Replaces the shared adRequest with a plain request, then asks AdLoader to load the static
     * interstitial again.
     */
    private void showPersonalizedAds() {
        adRequest = new AdRequest.Builder().build();
        AdLoader.loadAd(interstitialAd);
    }

    private void showNonPersonalizedAds() {

        // The extras bundle goes only to the AdMob adapter, which is where the non-personalized
        // flag is read.
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, buildNonPersonalizedExtras())
                .build();

        AdLoader.loadAd(interstitialAd);
    }

    /**
     * The "npa" extra set to "1" is the AdMob flag that asks for non-personalized ads.
     */
    public Bundle buildNonPersonalizedExtras() {

        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void showLoadedConsentForm() {
        if (consentForm == null) {
            Log.d(TAG, "Consent form is null");
        }
        if (consentForm != null) {
            Log.d(TAG, "Showing consent form");
            consentForm.show();
        } else {
            Log.d(TAG, "Not Showing consent form");
        }
    }

    // Fetch the config file
    private static class ConfigFetchTask extends AsyncTask<Void, Void, Void> {

        /**
         * Being a static nested class, the task holds no reference to the activity and touches
         * only the static configUrl and soundCloudClientId. The response builds up in this field,
         * and an AsyncTask instance can run only once.
         */
        String response = "" ;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A configUrl that is not a valid URL ends in the MalformedURLException catch, and
                // soundCloudClientId stays as it was.
                URL url = new URL(configUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = "";

                // readLine drops line terminators, so lines are joined without separators; JSON
                // still parses because newlines between tokens carry no meaning.
                while ((line = reader.readLine()) != null) {
                    response = response + line;
                }

                try {

                    JSONObject json = new JSONObject(response) ;
                    // getString throws JSONException when the key is missing or null, and that
                    // exception is caught just below, so the id stays unchanged.
                    soundCloudClientId = json.getString("sound_cloud_client_id") ;


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * Sets up the toolbar first, because the title, background and status bar color are applied to
     * the bar it provides.
     */
    private void initActionBar() {
        setUpToolbar();
        setActionBarTitleRes(R.string.title_discovery);
        setUpBackground();
        setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void onExitApp() {

        super.onExitApp();

        AppPrefs.saveAppRunning(MainActivity.this, false);

        ConnectivityMonitor.getInstance(this).stop();

        try {
            if (PlayerManager.getInstance().getPlayer() == null) {

                PlayerManager.getInstance().release();

                ServiceManager.getInstance().release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Wires the compact bar's buttons to onClick and configures the bottom sheet. If PlayerManager
     * already holds a track list, it restores the bar with the current track and the matching play
     * or pause icon.
     */
    private void initListenMusicBar() {
        listenMusicLayout = findViewById(R.id.layout_listen_music);
        playButton = (MaterialIconView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        prevButton = (MaterialIconView) findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(this);
        nextButton = (MaterialIconView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_song);
        titleText.setTypeface(defaultTypeface);
        // A TextView scrolls a marquee only while it is selected, so this lets a long title scroll
        // if the layout uses marquee ellipsizing.
        titleText.setSelected(true);
        singerText = (TextView) findViewById(R.id.tv_singer);
        singerText.setTypeface(defaultTypeface);
        albumArt = (ImageView) findViewById(R.id.img_song);
        loadingProgress = (CircularProgressBar) findViewById(R.id.img_status_loading);

        peekHeight = getResources().getDimensionPixelOffset(R.dimen.size_img_big);
        musicLayout = (RelativeLayout) findViewById(R.id.layout_music);
        playContainer = (FrameLayout) findViewById(R.id.play_container);

        // Tapping the compact bar expands the sheet only from the collapsed state; bottomSheet is
        // assigned below, before any tap can arrive.
        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        bottomSheet = BottomSheetBehavior.from(listenMusicLayout);
        bottomSheet.setPeekHeight(peekHeight);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            // lastSlideOffset remembers the previous offset so an upward drag can be detected, and
            // slideHandled makes the app bar collapse only once per drag until the sheet is
            // collapsed again.
            private float lastSlideOffset;
            private boolean slideHandled;

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // At rest, expanded shows the full player and hides the app bar, and collapsed
                // does the opposite and re-arms slideHandled.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    setAppBarExpanded(false);
                    setMiniPlayerShown(true);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    slideHandled = false;
                    setAppBarExpanded(true);
                    setMiniPlayerShown(false);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Example: offsets arrive as 0.1 and then 0.2; the first call does nothing because
                // lastSlideOffset is still 0, the second sees the offset rising and collapses the
                // app bar, and later calls skip this until STATE_COLLAPSED clears slideHandled.
                if (lastSlideOffset > 0 && slideOffset > lastSlideOffset && !slideHandled) {
                    setAppBarExpanded(false);
                    slideHandled = true;
                }
                lastSlideOffset = slideOffset;
                // Both layers are visible during the drag and cross-fade; at offset 0.25 the
                // compact bar has alpha 0.75 and the player container 0.25. setMiniPlayerShown
                // then keeps only one of them once the sheet settles.
                musicLayout.setVisibility(View.VISIBLE);
                playContainer.setVisibility(View.VISIBLE);
                musicLayout.setAlpha(1 - slideOffset);
                playContainer.setAlpha(slideOffset);
            }
        });

        if (PlayerManager.getInstance().hasTrackList()) {
            setListenMusicBarVisible(true);

            Track activeTrack = PlayerManager.getInstance().getCurrentTrack();
            if (activeTrack != null) {
                showNowPlaying(activeTrack);
                playButton.setText(Html.fromHtml(getString(PlayerManager.getInstance().isPlaying() ? R.string.icon_pause : R.string.icon_play)));
            }

        } else
            setListenMusicBarVisible(false);
    }

    /**
     * True hides the compact bar row and shows the full player container; false does the reverse.
     */
    private void setMiniPlayerShown(boolean shown) {
        musicLayout.setVisibility(shown ? View.GONE : View.VISIBLE);
        playContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * The app bar casts the card elevation only while expanded and is flat when collapsed.
     */
    public void setAppBarExpanded(boolean expanded) {
        appBar.setExpanded(expanded);
        ViewCompat.setElevation(appBar, expanded ? getResources().getDimension(R.dimen.card_elevation) : 0);
    }

    /**
     * Tabs show icon glyphs parsed from HTML strings, while readable titles go to tabTitles for
     * the action bar. Tab, fragment and title order must match: library first, then playlists.
     */
    private void initTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(getString(R.string.icon_library))));

        tabTitles.add(getString(R.string.title_library));

        tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(getString(R.string.icon_playlist))));
        tabTitles.add(getString(R.string.title_playlist));

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        // Applies the Roboto Light font from assets to the tab labels.
        setTabTypeface(tabLayout, font);

        libraryFragment = (FragmentLibraryHome) Fragment.instantiate(MainActivity.this,
                FragmentLibraryHome.class.getName(), new Bundle());
        fragments.add(libraryFragment);

        // The first-tab flag goes to discoverFragment only when the device is online and that
        // fragment exists; in every other case the library gets it.
        if (DeviceUtils.isOnline(this) && discoverFragment != null)
            discoverFragment.setFirstTab(true);
        else
            libraryFragment.setFirstTab(true);

        playlistFragment = (FragmentPlaylistHome) Fragment.instantiate(MainActivity.this, FragmentPlaylistHome.class.getName(), new Bundle());
        fragments.add(playlistFragment);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);


        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every tab fragment stays alive and the refresh calls
        // made on them elsewhere in this class reach live fragments.
        viewPager.setOffscreenPageLimit(fragments.size());

        // When swiping between different sections, select the corresponding
        // tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

            }
        });

        // Selecting a tab hides the keyboard, moves the pager, sets the title at that index and
        // calls onTabShown; the cast requires every entry in fragments to be a DBFragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideVirtualKeyboard();
                viewPager.setCurrentItem(tab.getPosition());
                setActionBarTitle(tabTitles.get(tab.getPosition()));

                ((DBFragment) fragments.get(tab.getPosition())).onTabShown();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // When offline, opens on the library tab, which does not need the network.
        if (!DeviceUtils.isOnline(this)) {
            viewPager.setCurrentItem(fragments.indexOf(libraryFragment));
            registerNetworkListener(this);
        }

    }

    /**
     * Padding by peekHeight keeps the last rows reachable above the bar. Hiding the bar also
     * collapses the sheet, so the full player does not stay open with no bar to drag it back.
     */
    private void setListenMusicBarVisible(boolean visible) {
        listenMusicLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewPager.setPadding(0, 0, 0, visible ? peekHeight : 0);
        containerLayout.setPadding(0, 0, 0, visible ? peekHeight : 0);

        if (!visible) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onNetworkStateChanged(boolean force) {
        if (fragments != null && fragments.size() > 0) {
            for (Fragment f : fragments) {
                ((DBFragment) f).onNetworkStateChanged(force);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isResumed = false ;

        suggestionColumns = null;
        suggestionRow = null;

        try {
            if (suggestionCursor != null) {
                suggestionCursor.close();
                suggestionCursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (tabTitles != null) {
            tabTitles.clear();
            tabTitles = null;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;

        initSearchView(menu, R.id.action_search, new SearchQueryListener() {
            @Override
            public void onQueryTextChange(String query) {
                if (libraryFragment != null && viewPager.getCurrentItem() == fragments.indexOf(libraryFragment)) {
                    libraryFragment.filterTracks(query);
                } else if (!StringUtils.isEmpty(query)) {
                    fetchSuggestions(query);
                }
            }

            @Override
            public void onQueryTextSubmit(String query) {
                if (libraryFragment != null && viewPager.getCurrentItem() == fragments.indexOf(libraryFragment)) {
                    libraryFragment.filterTracks(query);
                } else if (!StringUtils.isEmpty(query)) {
                    performSearch(query);
                }
            }

            @Override
            public void onSearchViewCollapsed() {
                // Collapsing the search view clears the query only when the library page is not
                // showing, so a library filter keeps its text.
                if (libraryFragment != null && viewPager.getCurrentItem() != fragments.indexOf(libraryFragment)) {
                    searchView.setQuery("", false);
                }
            }

            @Override
            public void onSearchViewExpanded() {
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                if (suggestions != null && suggestions.size() > 0) {
                    searchView.setQuery(suggestions.get(position), false);
                    performSearch(suggestions.get(position));
                }
                return false;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackPressed();
                break;
            case R.id.action_sleep_mode:
                showSleepModeDialog();
                break;
            case R.id.action_equalizer:
                openEqualizer();
                break;
            case R.id.action_rate_me:
                // The store link is built from the package name; for "com.oblania.musicplayer" it
                // ends with "?id=com.oblania.musicplayer". Tapping marks the app as rated without
                // checking whether a rating was given.
                String url = String.format("https://play.google.com/store/apps/details?id=%1$s",
                        getPackageName());
                IntentHelper.openUrl(this, url);
                AppPrefs.saveRated(this, true);
                break;
            case R.id.action_share:
                String shareUrl = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
                String msg = String.format(getString(R.string.info_share_app),
                        getString(R.string.app_name), shareUrl);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/*");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        msg);
                startActivity(Intent.createChooser(sharingIntent,
                        getString(R.string.info_share)));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu.
     */
    private void setSearchMenuVisible(boolean visible) {
        if (menu != null) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchItem.setVisible(visible);
        }
    }


    /**
     * Stores the album in dataManager and sets its name as the title before opening the detail
     * list of the given type.
     */
    public void openAlbum(PlaylistObject item, int type) {
        dataManager.setCurrentAlbum(item);
        setActionBarTitle(item.getName());
        openDetailFragment(type);
    }

    /**
     * The type goes to FragmentDetailTracks under the "type" key, and tagForType picks the
     * fragment tag, which is null for any type other than 12, 13, 15 and 16.
     */
    private void openDetailFragment(int type) {
        setDetailMode(true);
        Bundle data = new Bundle();
        data.putInt("type", type);
        goToFragment(tagForType(type), R.id.container, FragmentDetailTracks.class.getName(), 0, data);
    }

    /**
     * Type 15 maps to the recommended-list tag.
     */
    public void openRecommendedList() {
        setDetailMode(true);
        openDetailFragment(15);
    }

    /**
     * Type 16 maps to the genre-detail tag, after the genre is stored in dataManager.
     */
    public void openGenre(GenreItem item) {
        dataManager.setCurrentGenre(item);
        setActionBarTitle(item.getName());
        setDetailMode(true);
        openDetailFragment(16);
    }

    /**
     * Maps detail types to fragment tags: 12 is the playlist detail, 13 the top playlist, 16 the
     * genre detail and 15 the recommended list.
     */
    private String tagForType(int type) {
        if (type == 12)
            return "TAG_FRAGMENT_DETAIL_PLAYLIST";
        else if (type == 13)
            return "TAG_FRAGMENT_TOP_PLAYLIST";
        else if (type == 16)
            return "TAG_FRAGMENT_DETAIL_GENRE";
        else if (type == 15)
            return "TAG_FRAGMENT_RECOMMENDED_LIST";
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = collapseBottomSheet() || handleBackPressed();
        }

        return handled || super.onKeyDown(keyCode, event);
    }

    /**
     * The first added DBFragment whose onBackPressed returns true consumes the press. Otherwise,
     * if backToHome succeeds, the title of the current tab is restored and detail mode ends.
     */
    private boolean handleBackPressed() {
        boolean handled = false;
        if (addedFragments != null && addedFragments.size() > 0) {
            for (Fragment f : addedFragments) {
                if (f instanceof DBFragment && ((DBFragment) f).onBackPressed()) {
                    return true;
                }
            }
        }

        if (backToHome(null)) {

            setActionBarTitle(tabTitles.get(viewPager.getCurrentItem()));
            setDetailMode(false);
            handled = true;
        }

        return handled;

    }

    /**
     * Detail mode shows the container instead of the tabs, turns on the up arrow, expands the app
     * bar and hides search. performSearch shows search again afterwards.
     */
    public void setDetailMode(boolean detailMode) {
        containerLayout.setVisibility(detailMode ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(detailMode ? View.GONE : View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(detailMode);
        getSupportActionBar().setHomeButtonEnabled(detailMode);
        setSearchMenuVisible(!detailMode);

        if (detailMode) {
            appBar.setExpanded(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        }
    }

    @Override
    public void onDataChanged(int requestType) {
        switch (requestType) {
            case 7:
                refreshFavorites();
                break;
            case 8:
                refreshFavorites();
                break;
            case 9:
                if (playlistFragment != null) {
                    playlistFragment.refreshData();
                    if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST") != null) {
                        ((FragmentDetailTracks) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST")).refreshData();
                    }
                }
                break;
            case 10:
                refreshFragments();
                break;
        }
    }

    private void refreshFragments() {
        if (discoverFragment != null) {
            discoverFragment.reloadData();
        }
        refreshCurrentFragments();
    }

    @Override
    public void onItemAction(long id, int action, String other) {
        if (action == 82) {
            updateFavorite(id);
        } else if (action == 83) {
            dataManager.deletePlaylist(id);
            refreshFragments();
        }
    }

    /**
     * Refreshes only when a fragment tagged as favorites is currently in the manager.
     */
    private void refreshFavorites() {
        if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_FAVORITE") != null) {
            ((FragmentDetailTracks) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_FAVORITE")).refreshData();
        }
    }

    @Override
    public void onTrackEvent(int invokeSource, long paramId) {
        if (invokeSource == 11) {
            if (PlayerManager.getInstance().getCurrentTrackId() == paramId) {
                sendPlayerAction(".action.NEXT");
            }
            refreshAllData();
        }
    }

    @Override
    public void refreshAllData() {
        super.refreshAllData();
        if (fragments != null && fragments.size() > 0) {
            playlistFragment.refreshData();
            if (discoverFragment != null) {
                discoverFragment.reloadData();
            }
            libraryFragment.refreshData();
        }
    }

    /**
     * Shows the track at once. With a null or empty list nothing is sent to the player. Otherwise
     * a shallow copy without invalid tracks becomes the track list, so the caller's list is left
     * untouched. Example: if the playing id is 5 and trackToPlay has id 7, the current track is
     * set and PLAY is sent; if both are 5 and a player exists, only the icon is refreshed.
     */
    public void playTracks(Track trackToPlay, ArrayList<Track> tracks) {
        showNowPlaying(trackToPlay);
        if (tracks != null && tracks.size() > 0) {
            // ArrayList.clone is shallow, so the copy holds the same Track objects and only
            // removals stay private to it.
            ArrayList<Track> tracksCopy = (ArrayList<Track>) tracks.clone();
            for (Iterator<Track> trackIterator = tracksCopy.iterator(); trackIterator.hasNext(); ) {
                Track track = trackIterator.next();
                if (track.isInvalid()) {
                    trackIterator.remove();
                }
            }
            PlayerManager.getInstance().setTrackList(tracksCopy);
            if (listenMusicFragment != null) {
                listenMusicFragment.setTrackList(tracksCopy);
            }

            Track activeTrack = PlayerManager.getInstance().getCurrentTrack();
            // Track identity is decided by id alone, not by object identity.
            boolean trackChanged = activeTrack == null || activeTrack.getId() != trackToPlay.getId();
            if (trackChanged) {
                if (PlayerManager.getInstance().setCurrentTrack(trackToPlay)) {
                    sendPlayerAction(".action.PLAY");
                }

            } else {
                try {

                    if (PlayerManager.getInstance().getPlayer() != null) {
                        //Track already loaded. Just change the state
                        playButton.setText(Html.fromHtml(getString(PlayerManager.getInstance().isPlaying() ? R.string.icon_pause : R.string.icon_play)));

                    } else {
                        //Track already loaded but it has not been submitted yet. Just submit it again.
                        playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
                        // A matching id with no player object means the track was never started,
                        // so it is set again and PLAY is sent.
                        if (PlayerManager.getInstance().setCurrentTrack(trackToPlay)) {
                            sendPlayerAction(".action.PLAY");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
                    // Any exception during that check resets the icon and sends STOP.
                    sendPlayerAction(".action.STOP");
                }
            }
        }
    }

    private void showNowPlaying(final Track trackToPlay) {

        if (trackToPlay != null) {
            setListenMusicBarVisible(true);

            if (!trackToPlay.isLocal()) {
                String albumArtPath = trackToPlay.getArtworkPath();
                if (!StringUtils.isEmpty(albumArtPath)) {
                    if (!albumArtPath.startsWith("http")) {
                        albumArtPath = "file://" + albumArtPath;
                    }
                    ImageLoader.displayImage(this, albumArt, albumArtPath, R.drawable.ic_rect_music_default);
                } else
                    albumArt.setImageResource(R.drawable.ic_rect_music_default);
            } else {
                Uri albumArtUri = trackToPlay.getArtworkUri();
                if (albumArtUri != null) {
                    ImageLoader.displayImageUri(this, albumArt, albumArtUri, R.drawable.ic_rect_music_default);
                } else {
                    albumArt.setImageResource(R.drawable.ic_rect_music_default);
                }
            }
            // Html.fromHtml turns markup and entities in the title into styled text.
            titleText.setText(Html.fromHtml(trackToPlay.getTitle()));

            String artist = trackToPlay.getArtist();
            // An empty artist, or "<unknown>" in any letter case, shows the localized unknown
            // label instead.
            if (!StringUtils.isEmpty(artist) && !artist.equalsIgnoreCase("<unknown>")) {
                singerText.setText(artist);
            } else
                singerText.setText(R.string.title_unknown);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playButton.setText(Html.fromHtml(getString(playing ? R.string.icon_pause : R.string.icon_play)));
        if (listenMusicFragment != null)
            listenMusicFragment.updatePlayState(playing);
    }

    @Override
    public void onPlayerStopped() {
        // Hiding the bar also collapses the sheet through setListenMusicBarVisible.
        setListenMusicBarVisible(false);
        playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
        if (listenMusicFragment != null)
            listenMusicFragment.onPlayerStopped();
    }

    @Override
    public void onPlayerLoading() {
        // While loading, the buttons give way to the spinner, and the now-playing views show the
        // track PlayerManager has just started.
        setPlayerControlsVisible(true);
        showNowPlaying(PlayerManager.getInstance().getCurrentTrack());
    }

    @Override
    public void onPlayerLoaded() {
        setPlayerControlsVisible(false);
    }

    @Override
    public void onDurationUpdated(int duration) {
        if (listenMusicFragment != null) {
            listenMusicFragment.updateDuration(duration);
        }
    }

    @Override
    public void onPlayerError() {
    }

    @Override
    public void onPlayerCompleted() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                sendPlayerAction(".action.TOGGLE_PLAYBACK");
                break;
            case R.id.btn_next:
                sendPlayerAction(".action.NEXT");
                break;
            case R.id.btn_prev:
                sendPlayerAction(".action.PREVIOUS");
                break;
        }
    }

    /**
     * True means loading: the buttons become INVISIBLE, so they keep their space and the bar does
     * not shift, and the spinner appears. False restores the buttons and removes the spinner.
     */
    private void setPlayerControlsVisible(boolean loading) {
        playButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        prevButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        loadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (listenMusicFragment != null)
            listenMusicFragment.showLoading(loading);

    }

    private void fetchSuggestions(final String query) {
        // The network request and parsing run on the ThreadManager executor, and the results are
        // applied on the UI thread. The device's country code is sent as the hl parameter, and the
        // query is URL-encoded.
        ThreadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String url = String.format("http://suggestqueries.google.com/complete/search?ds=yt&output=toolbar&hl=%1$s&q=%2$s",
                        Locale.getDefault().getCountry(), StringUtils.urlEncode(query));
                InputStream stream = HttpHelper.openStream(url);
                // A null stream or a null parse result leaves the current suggestions as they are.
                if (stream != null) {
                    final ArrayList<String> results = SuggestionParser.parse(stream);
                    if (results != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is detached first, so the SearchView does not read
                                // the cursor or list while they are being replaced.
                                searchView.setSuggestionsAdapter(null);
                                if (suggestions != null) {
                                    suggestions.clear();
                                    suggestions = null;
                                }
                                suggestions = results;

                                try {
                                    suggestionRow = null;
                                    suggestionColumns = null;
                                    if (suggestionCursor != null) {
                                        suggestionCursor.close();
                                        suggestionCursor = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // CursorAdapter needs an "_id" column. Example: results ["a",
                                // "ab"] become the rows (0, "a") and (1, "ab"), so a row's _id
                                // equals its index in suggestions.
                                suggestionColumns = new String[]{"_id", "text"};
                                suggestionRow = new Object[]{0, "default"};
                                suggestionCursor = new MatrixCursor(suggestionColumns);
                                final int size = results.size();
                                for (int i = 0; i < size; i++) {
                                    suggestionRow[0] = i;
                                    suggestionRow[1] = results.get(i);
                                    suggestionCursor.addRow(suggestionRow);
                                }

                                SuggestionAdapter adapter = new SuggestionAdapter(MainActivity.this, suggestionCursor, results);
                                searchView.setSuggestionsAdapter(adapter);
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Reuses an existing search fragment with the new query. Otherwise it returns home, opens
     * FragmentSearchTrack with the query under "bonus_data", and shows search again, because
     * setDetailMode(true) hid it. goToFragmentFrom is used when a current fragment tag exists.
     */
    private void performSearch(String query) {
        hideVirtualKeyboard();

        if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_SEARCH") != null) {
            ((FragmentSearchTrack) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_SEARCH")).search(query);
        } else {
            backToHome(null);
            Bundle data = new Bundle();
            data.putString("bonus_data", query);
            String currentTag = getCurrentFragmentTag();
            setActionBarTitleRes(R.string.title_search_music);
            setDetailMode(true);
            setSearchMenuVisible(true);
            if (StringUtils.isEmpty(currentTag)) {
                goToFragment("TAG_FRAGMENT_SEARCH", R.id.container, FragmentSearchTrack.class.getName(), 0, data);
            } else {
                goToFragmentFrom("TAG_FRAGMENT_SEARCH", R.id.container, FragmentSearchTrack.class.getName(), currentTag, data);
            }
        }
    }

    /**
     * Returns true only when it collapsed an expanded sheet; any other state, dragging and
     * settling included, returns false and is left as it is.
     */
    public boolean collapseBottomSheet() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return false;
    }


}
