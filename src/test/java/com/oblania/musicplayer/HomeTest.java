/*
 * Robolectric tests drive MainActivity through the Host rule. host.start launches it, and helpers
 * tap rows, press views, go back and idle the loopers. The tests check the home screen, tabs and
 * back order, reloading after the network returns, filtering, suggestions and searches over the
 * server that Host.server provides. Assertions read titles, row texts, visibilities, player state
 * and the latest toast.
 */
package com.oblania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.oblania.musicplayer.fragment.FragmentSearchTrack;

import unnamed.GenreItem;
import unnamed.PlayerManager;
import unnamed.ThreadManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Tag of the first tab's fragment; SEARCH is the tag the search results fragment is looked up
     * by.
     */
    private static final String LIBRARY = Host.tab(0);
    private static final String SEARCH = "TAG_FRAGMENT_SEARCH";

    /**
     * Gives each test a fresh host, which the tests' state and data setup go through.
     */
    @Rule
    public Host host = new Host();

    @Test
    public void startShowsTheHomeScreen() throws Exception {
        long launched = SystemClock.uptimeMillis();
        MainActivity activity = host.start();
        // Launch must finish within one second of uptime on the test clock.
        assertTrue(SystemClock.uptimeMillis() - launched < 1000);
        assertEquals("Discover", host.title());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Playlists", tabs.getTabAt(1).getText().toString());
        // The player sheet is expected to stay hidden until a track plays, and the server's client
        // id is copied into MainActivity.soundCloudClientId at start.
        assertEquals("[Morning Walk, Night Drive, River Song]", host.titles(LIBRARY));
        assertEquals(View.GONE, host.visibility(R.id.layout_listen_music));
        assertEquals(Host.server.clientId(), MainActivity.soundCloudClientId);
    }

    @Test
    public void tabsShowTheirPageAndTitle() throws Exception {
        MainActivity activity = host.start();
        host.showTab(1);
        assertEquals("My Playlists", host.title());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        host.showTab(0);
        assertEquals("My Library", host.title());
    }

    @Test
    public void backCollapsesThePlayerThenLeavesTheScreenThenTheApp() throws Exception {
        MainActivity activity = host.start();
        host.tap(LIBRARY, "Morning Walk");
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.layout_listen_music));
        host.press(R.id.layout_music);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        host.back();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        activity.openGenre(new GenreItem("Rock"));
        host.idle();
        assertEquals("Rock", host.title());
        host.back();
        assertEquals("My Library", host.title());
        assertEquals(View.GONE, host.visibility(R.id.container));
        // An empty addedFragments shows that back went through backToHome rather than a single
        // pop.
        assertTrue(activity.addedFragments.isEmpty());

        activity.sendPlayerAction(".action.STOP");
        host.idle();
        host.back();
        assertTrue(activity.isFinishing());
        // Leaving must record app_running as false and clear the player's track list.
        assertFalse(activity.getSharedPreferences("app_prefs", 0).getBoolean("app_running", true));
        assertFalse(PlayerManager.getInstance().hasTrackList());
    }

    @Test
    public void startedOfflineTheTabsReloadWhenTheNetworkReturns() throws Exception {
        ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network.getActiveNetworkInfo();
        // The network is removed before launch, so the first load runs offline; the original info
        // is kept so it can be restored later.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity activity = host.start();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        // A fourth song is added after launch, so four rows can appear only if the connectivity
        // broadcast reloads the tab from the data source.
        host.songs.add(new Object[]{4L, "Zero Hour", "Kim Bell", "/sdcard/Music/zero.mp3", 150000L, 1L});
        shadowOf(network).setActiveNetworkInfo(wifi);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        assertEquals(4, host.rows(LIBRARY).size());
    }

    @Test
    public void libraryListsFiltersPlaysAndOpensARowMenu() throws Exception {
        MainActivity activity = host.start();
        assertEquals("Unknown artist", ((TextView) host.rows(LIBRARY).get("Night Drive").findViewById(R.id.tv_subtitle)).getText().toString());
        // The capitalised filter "PARK" must leave only River Song, and clearing the query must
        // bring back all three rows.
        activity.searchView.setQuery("PARK", false);
        host.idle();
        assertEquals("[River Song]", host.titles(LIBRARY));
        activity.searchView.setQuery("", false);
        host.idle();
        assertEquals(3, host.rows(LIBRARY).size());
        host.tap(LIBRARY, "Night Drive");
        // Tapping Night Drive must make track id 2 current, and a row's menu button must open a
        // popup.
        assertEquals(2, PlayerManager.getInstance().getCurrentTrackId());
        host.click(host.rows(LIBRARY).get("River Song").findViewById(R.id.btn_menu));
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());
    }

    @Test
    public void suggestionsFillTheSearchBoxAndATapSearches() throws Exception {
        MainActivity activity = host.start();
        host.showTab(1);
        activity.searchView.setQuery("summer", false);
        host.idle();
        // Two suggestions are expected for "summer", and their cursor must still be open for the
        // adapter.
        assertEquals(2, activity.searchView.getSuggestionsAdapter().getCount());
        assertFalse(activity.searchView.getSuggestionsAdapter().getCursor().isClosed());
        AutoCompleteTextView box = activity.searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Clicking suggestion position 1 must put "Summer Nights" in the box and run a search for
        // it.
        box.getOnItemClickListener().onItemClick(null, null, 1, 1);
        host.idle();
        assertEquals("Summer Nights", activity.searchView.getQuery().toString());
        assertEquals("[Summer Nights]", host.titles(SEARCH));
    }

    @Test
    public void searchShowsTheSpinnerThenMatchesAndSearchesAgainInPlace() throws Exception {
        MainActivity activity = host.start();
        host.showTab(1);
        CountDownLatch busy = new CountDownLatch(1);
        // Occupies the shared executor with a task that waits on busy, so the search is still
        // pending when progress is checked; countDown releases it.
        ThreadManager.getInstance().getExecutor().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        activity.searchView.setQuery("lena cole", true);
        // Only the main looper is idled here, so background work is not drained before the spinner
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentSearchTrack search = (FragmentSearchTrack) activity.getSupportFragmentManager().findFragmentByTag(SEARCH);
        assertTrue(search.isShowingProgress());
        busy.countDown();
        host.idle();
        assertFalse(search.isShowingProgress());
        assertEquals("Search Music", host.title());
        assertEquals("[Summer Rain, City Lights]", host.titles(SEARCH));

        activity.searchView.setQuery("rock", true);
        host.idle();
        // A second search must reuse the same results fragment instead of adding another one.
        assertSame(search, activity.getSupportFragmentManager().findFragmentByTag(SEARCH));
        assertEquals("[Summer Nights, Paper Planes]", host.titles(SEARCH));
        host.tap(SEARCH, "Paper Planes");
        assertEquals(106, PlayerManager.getInstance().getCurrentTrackId());
    }

    @Test
    public void searchErrorsAreShown() throws Exception {
        MainActivity activity = host.start();
        host.showTab(1);
        activity.searchView.setQuery("no such song", true);
        host.idle();
        assertEquals("No songs found", host.text(R.id.tv_no_result));

        MainActivity.soundCloudClientId = "refused";
        activity.searchView.setQuery("rock", true);
        host.idle();
        assertEquals("Server error", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.searchView.setQuery("jazz", true);
        host.idle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        activity.goToFragment("TAG_EMPTY", R.id.container, FragmentSearchTrack.class.getName(), 0, new Bundle());
        host.idle();
        assertEquals("Type something to search", ShadowToast.getTextOfLatestToast());
    }
}
