/*
 * Robolectric tests cover playback through MainActivity and the Host rule. A tapped track loads
 * and then plays from a local path or a stream URL. The tests also cover play, pause, skip and
 * wrap-around, the sleep timer with its Off choice, the equalizer intent or its toast, and the
 * rate and share menu actions. Player state is read from PlayerManager and from the shadow of its
 * MediaPlayer.
 */
package com.oblania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.GenreItem;
import unnamed.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static final String LIBRARY = Host.tab(0);

    @Rule
    public Host host = new Host();

    /**
     * Returns the source the shadowed MediaPlayer was last given, which shows whether a local file
     * or a stream is loading.
     */
    private DataSource dataSource() {
        return shadowOf(PlayerManager.getInstance().getPlayer()).getDataSource();
    }

    @Test
    public void aTappedTrackLoadsThenPlays() throws Exception {
        MainActivity activity = host.start();
        host.rows(LIBRARY).get("Morning Walk").performClick();
        // host.run lets the click be handled without finishing the load, so the loading icon shows
        // and the play button is hidden.
        host.run();
        assertEquals(View.VISIBLE, host.visibility(R.id.layout_listen_music));
        assertEquals(View.VISIBLE, host.visibility(R.id.img_status_loading));
        assertEquals(View.INVISIBLE, host.visibility(R.id.btn_play));
        host.idle();
        assertEquals(View.VISIBLE, host.visibility(R.id.btn_play));
        assertEquals("Pause", host.text(R.id.btn_play));
        assertEquals("Morning Walk", host.text(R.id.tv_song));
        assertEquals("Morning Walk", host.text(R.id.tv_player_title));
        assertEquals("3:01", host.text(R.id.tv_duration));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.list_queue)).getAdapter().getItemCount());
        // Local tracks play from their file path, while a genre track at the end streams from a
        // URL that carries the client id.
        assertEquals(DataSource.toDataSource("/sdcard/Music/morning.mp3"), dataSource());

        activity.openGenre(new GenreItem("Jazz"));
        host.idle();
        host.tap("TAG_FRAGMENT_DETAIL_GENRE", "Blue Hour");
        assertEquals(DataSource.toDataSource("http://api.soundcloud.com/tracks/103/stream?client_id=" + Host.server.clientId()), dataSource());
    }

    @Test
    public void controlsPauseSkipAndGoOnAfterATrackEnds() throws Exception {
        MainActivity activity = host.start();
        host.tap(LIBRARY, "Morning Walk");
        // The same row is tapped twice, and the player must still end up playing.
        host.tap(LIBRARY, "Morning Walk");
        assertEquals("Pause", host.text(R.id.btn_play));
        host.press(R.id.btn_play);
        assertEquals("Play", host.text(R.id.btn_play));
        assertFalse(PlayerManager.getInstance().isPlaying());
        host.press(R.id.btn_player_play);
        assertEquals("Pause", host.text(R.id.btn_player_play));
        assertTrue(PlayerManager.getInstance().isPlaying());
        host.press(R.id.btn_next);
        assertEquals("Night Drive", host.text(R.id.tv_song));
        // From Night Drive, one previous press goes back to Morning Walk and the next one wraps to
        // the last row, River Song.
        host.press(R.id.btn_player_prev);
        host.press(R.id.btn_prev);
        assertEquals("River Song", host.text(R.id.tv_player_title));
        // After 166000 ms River Song is expected to have ended, and playback continues by wrapping
        // to Morning Walk.
        host.pass(Duration.ofMillis(166000));
        assertEquals("Morning Walk", host.text(R.id.tv_song));
        assertTrue(PlayerManager.getInstance().isPlaying());

        // A track event from outside the controls must also advance the player, here from Morning
        // Walk to Night Drive.
        activity.onTrackEvent(11, 1);
        host.idle();
        assertEquals("Night Drive", host.text(R.id.tv_song));
    }

    @Test
    public void sleepTimerStopsPlaybackAndOffCancelsIt() throws Exception {
        host.start();
        host.tap(LIBRARY, "Morning Walk");
        host.menu(R.id.action_sleep_mode);
        // Pick 1 is 15 minutes and pick 0 is Off. Off cancels the earlier timer, so the player is
        // still visible after 16 minutes.
        host.pick(1);
        host.menu(R.id.action_sleep_mode);
        host.pick(0);
        host.pass(Duration.ofMinutes(16));
        assertEquals(View.VISIBLE, host.visibility(R.id.layout_listen_music));
        host.menu(R.id.action_sleep_mode);
        host.pick(1);
        // 15 minutes after picking 15, the posted STOP runs: the sheet hides and PlayerManager no
        // longer holds a MediaPlayer.
        host.pass(Duration.ofMinutes(15));
        assertEquals(View.GONE, host.visibility(R.id.layout_listen_music));
        assertNull(PlayerManager.getInstance().getPlayer());
    }

    @Test
    public void equalizerOpensTheSystemPanelOrSaysThereIsNone() throws Exception {
        MainActivity activity = host.start();
        host.menu(R.id.action_equalizer);
        // When no activity resolves the panel intent, only the toast appears.
        assertEquals("This device has no equalizer", ShadowToast.getTextOfLatestToast());
        host.tap(LIBRARY, "Morning Walk");
        ResolveInfo panel = new ResolveInfo();
        panel.activityInfo = new ActivityInfo();
        panel.activityInfo.packageName = "com.example.effects";
        panel.activityInfo.name = "Panel";
        // Registering a resolver for the panel action lets openEqualizer start it, with the
        // current player's audio session in the extras.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL), panel);
        host.menu(R.id.action_equalizer);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerManager.getInstance().getPlayer().getAudioSessionId(), started.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }

    @Test
    public void rateOpensTheStorePageAndShareAChooser() throws Exception {
        MainActivity activity = host.start();
        String page = "https://play.google.com/store/apps/details?id=com.oblania.musicplayer";
        host.menu(R.id.action_rate_me);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
        // Rating must open the store page and store the rated flag; share must wrap a text intent
        // in a chooser.
        assertTrue(activity.getSharedPreferences("app_prefs", 0).getBoolean("rated", false));
        host.menu(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen to music with Music Player: " + page, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
