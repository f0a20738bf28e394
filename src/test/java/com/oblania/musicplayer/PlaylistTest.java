/*
 * Robolectric tests cover playlists and favorites through MainActivity and the Host rule.
 * Playlists are created, renamed, deleted and filled with tracks via dialogs and row menus, and
 * each test checks the rows, the stored DataManager list and toasts. Calling host.start again
 * launches a fresh activity, which is how the tests show that changes survive a restart. Album,
 * genre and recommended screens and the data-change reload are checked as well.
 */
package com.oblania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.GenreItem;
import unnamed.PlayerManager;
import unnamed.PlaylistObject;
import unnamed.Track;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Tags of the two tab fragments and of the playlist detail and favorites screens.
     */
    private static final String LIBRARY = Host.tab(0);
    private static final String PLAYLISTS = Host.tab(1);
    private static final String DETAIL = "TAG_FRAGMENT_DETAIL_PLAYLIST";
    private static final String FAVORITES = "TAG_FRAGMENT_FAVORITE";

    @Rule
    public Host host = new Host();

    @Test
    public void defaultPlaylistsAreSavedForTheNextStart() throws Exception {
        host.start();
        host.showTab(1);
        assertEquals("[Playlist 1, Playlist 2, Playlist 3, Playlist 4, Playlist 5]", host.titles(PLAYLISTS));
        // A second start still finds five playlists, so the defaults were saved by the first run.
        assertEquals(5, host.start().dataManager.getPlaylists().size());
    }

    @Test
    public void thePageCanGoBeforeItsNativeAdArrives() throws Exception {
        MainActivity activity = host.start();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(PLAYLISTS);
        // Detaching, reattaching and detaching again in one commitNow, followed by idling, must
        // not throw.
        activity.getSupportFragmentManager().beginTransaction().detach(page).attach(page).detach(page).commitNow();
        host.idle();
    }

    @Test
    public void addAsksForANameAndRefusesAnEmptyOne() throws Exception {
        MainActivity activity = host.start();
        host.showTab(1);
        host.press(R.id.btn_add_playlist);
        host.answer("Road Trip");
        // The new name is appended as the sixth playlist at index 5.
        assertEquals(6, host.rows(PLAYLISTS).size());
        assertEquals("Road Trip", activity.dataManager.getPlaylists().get(5).getName());
        host.press(R.id.btn_add_playlist);
        // " " trims to empty, so the refusal toast shows and the count stays at 6.
        host.answer(" ");
        assertEquals("Enter a name for the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(6, host.rows(PLAYLISTS).size());
    }

    @Test
    public void playlistMenuRenamesPlaysAllAndDeletes() throws Exception {
        MainActivity activity = host.start();
        host.showTab(1);
        host.choose(PLAYLISTS, "Playlist 1", R.id.action_rename_playlist);
        host.answer("Chill");
        host.choose(PLAYLISTS, "Chill", R.id.action_play_all);
        assertEquals("This playlist has no songs", ShadowToast.getTextOfLatestToast());
        host.choose(PLAYLISTS, "Playlist 2", R.id.action_delete_playlist);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm", shadowOf(confirm).getTitle().toString());
        assertEquals("Delete this playlist?", shadowOf(confirm).getMessage().toString());
        host.click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // After Playlist 2 is removed, index 1 holds Playlist 3; action 83 with its id removes
        // that one too, leaving three playlists that survive a restart.
        activity.onItemAction(activity.dataManager.getPlaylists().get(1).getId(), 83, null);
        host.idle();
        assertEquals("[Chill, Playlist 4, Playlist 5]", host.titles(PLAYLISTS));
        host.start();
        host.showTab(1);
        assertEquals("[Chill, Playlist 4, Playlist 5]", host.titles(PLAYLISTS));
    }

    @Test
    public void aTrackAddedToAnOpenPlaylistShowsAndPlays() throws Exception {
        host.start();
        host.showTab(1);
        host.tap(PLAYLISTS, "Playlist 1");
        assertEquals("Playlist 1", host.title());
        // The track menu is opened on a library row while the detail screen is showing, and
        // pick(0) adds the track to the first playlist, the one that is open.
        host.choose(LIBRARY, "River Song", R.id.action_add_playlist);
        host.pick(0);
        assertEquals("[River Song]", host.titles(DETAIL));
        host.tap(DETAIL, "River Song");
        assertEquals(3, PlayerManager.getInstance().getCurrentTrackId());
        host.back();
        host.tap(LIBRARY, "Morning Walk");
        // The subtitle shows the playlist's track count, here 1, and "play all" starts its only
        // track.
        assertEquals("1 songs", ((TextView) host.rows(PLAYLISTS).get("Playlist 1").findViewById(R.id.tv_subtitle)).getText().toString());
        host.choose(PLAYLISTS, "Playlist 1", R.id.action_play_all);
        assertEquals("River Song", host.text(R.id.tv_song));
    }

    @Test
    public void favoritesToggleAtOnceAndStaySaved() throws Exception {
        host.start();
        host.choose(LIBRARY, "River Song", R.id.action_favorite);
        // The first child of the library list opens the Favorites screen.
        host.click(host.list(LIBRARY).getChildAt(0));
        assertEquals("Favorites", host.title());
        assertEquals("[River Song]", host.titles(FAVORITES));
        // Toggling on the favorites screen removes River Song at once, and the later choice of
        // Morning Walk is still there after a restart.
        host.choose(FAVORITES, "River Song", R.id.action_favorite);
        assertEquals("[]", host.titles(FAVORITES));
        host.choose(LIBRARY, "Morning Walk", R.id.action_favorite);
        assertEquals("[Morning Walk]", host.titles(FAVORITES));
        host.start();
        host.click(host.list(LIBRARY).getChildAt(0));
        assertEquals("[Morning Walk]", host.titles(FAVORITES));
    }

    @Test
    public void albumGenreAndRecommendedListsOpen() throws Exception {
        MainActivity activity = host.start();
        ArrayList<Track> tracks = new ArrayList<>(Arrays.asList(new Track(7, "Top One", "Ana Lima", null, "/sdcard/Music/top.mp3", 1000, true)));
        // Opens a given album with a single track; 13 is passed through as it stands.
        activity.openAlbum(new PlaylistObject(9, "Top Songs", tracks), 13);
        host.idle();
        assertEquals("Top Songs", host.title());
        assertEquals("[Top One]", host.titles("TAG_FRAGMENT_TOP_PLAYLIST"));
        activity.openGenre(new GenreItem("Jazz"));
        host.idle();
        assertEquals("[Blue Hour]", host.titles("TAG_FRAGMENT_DETAIL_GENRE"));
        activity.openRecommendedList();
        host.idle();
        assertEquals(6, host.rows("TAG_FRAGMENT_RECOMMENDED_LIST").size());
        host.back();
        // After going back, a refused client id makes the recommended list fail with the server
        // error toast.
        MainActivity.soundCloudClientId = "refused";
        activity.openRecommendedList();
        host.idle();
        assertEquals("Server error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataChangeReloadsEveryTabAndOpenList() throws Exception {
        MainActivity activity = host.start();
        host.showTab(1);
        host.tap(PLAYLISTS, "Playlist 1");
        // Data is changed in memory and in the songs source, and then one onDataChanged call must
        // reload the library tab and the open playlist detail together.
        activity.dataManager.getPlaylists().get(0).getTracks().add(activity.dataManager.findTrack(1));
        host.songs.add(new Object[]{4L, "Zero Hour", "Kim Bell", "/sdcard/Music/zero.mp3", 150000L, 1L});
        activity.onDataChanged(10);
        host.idle();
        assertEquals(4, host.rows(LIBRARY).size());
        assertEquals("[Morning Walk]", host.titles(DETAIL));
    }
}
