/*
 * JUnit rule that prepares what the app needs from its surroundings before each test and releases
 * the shared singletons afterwards. before starts the StandInServer once per JVM and points the
 * http proxy at it. It then installs a media provider fed from songs and registers a duration for
 * every local file and catalogue stream with ShadowMediaPlayer. Tests call start, act through the
 * helpers, and each helper ends with idle, so effects are visible before the next assertion.
 */
package com.oblania.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;
import unnamed.ConnectivityMonitor;
import unnamed.PlayerManager;
import unnamed.ServiceManager;
import unnamed.ThreadManager;

/**
 * Does the host's part of a run: the stand-in server, reached through the http proxy settings;
 * songs in the media store; media info for the songs and the catalogue's streams; the music
 * service started with each intent that the app sends.
 */
public class Host extends ExternalResource {

    /**
     * Static, so one server and one proxy setting serve every test in the run; before creates it
     * only while it is null.
     */
    static StandInServer server;
    /** The media store's songs, in the columns that the app asks for; every album's art is the stand-in's. */
    final List<Object[]> songs = new ArrayList<>(Arrays.asList(
            new Object[]{1L, "Morning Walk", "Ana Lima", "/sdcard/Music/morning.mp3", 181000L, 7L},
            new Object[]{2L, "Night Drive", "<unknown>", "/sdcard/Music/night.mp3", 204000L, 8L},
            new Object[]{3L, "River Song", "Theo Park", "/sdcard/Music/river.mp3", 166000L, 9L}));
    Application app;
    MainActivity activity;
    private ServiceController<MusicService> service;

    @Override
    protected void before() throws Exception {
        if (server == null) {
            server = new StandInServer(new File("stubs/catalogue.tsv"));
            // server.start returns the port the proxy is pointed at, so the app's http requests
            // reach the server. This is set only once, together with the server.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.start()));
        }
        app = RuntimeEnvironment.getApplication();
        ContentProvider media = new ContentProvider() {
            public boolean onCreate() { return true; }
            // Every query returns all songs, whatever the Uri, selection or order. Each row needs
            // exactly as many values as the projection has columns, or MatrixCursor.addRow throws.
            // Because the list is read on each query, songs added by a test show up at the next
            // reload.
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                for (Object[] song : songs) {
                    cursor.addRow(song);
                }
                return cursor;
            }
            // Every file request, including album art, gets the same PNG.
            public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
                return ParcelFileDescriptor.open(new File("stubs/artwork.png"), ParcelFileDescriptor.MODE_READ_ONLY);
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        media.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal("media", media);
        for (Object[] song : songs) {
            // Each local path gets the duration from column 4 and a 50 ms prepare delay, so a
            // player on that file prepares once time passes.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) song[3]), new ShadowMediaPlayer.MediaInfo(((Long) song[4]).intValue(), 50));
        }
        for (Map.Entry<String, Integer> stream : server.streams().entrySet()) {
            // Streams are keyed by URL plus the client_id query, the form the app hands the player
            // for remote tracks.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream.getKey() + "?client_id=" + server.clientId()),
                    new ShadowMediaPlayer.MediaInfo(stream.getValue(), 50));
        }
    }

    @Override
    protected void after() {
        // These singletons outlive a test, so stopping and releasing them keeps one test's
        // monitor, player and service state out of the next.
        ConnectivityMonitor.getInstance(app).stop();
        PlayerManager.getInstance().release();
        ServiceManager.getInstance().release();
    }

    /** Starts the app, and waits for its config. */
    MainActivity start() throws Exception {
        // setup runs create, start and resume before the activity is returned.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 500 times at 10 ms, about 5 s of real time, until the config fetch sets the
        // static client id. If it never matches, start goes on and the test sees the mismatch.
        for (int i = 0; i < 500 && !server.clientId().equals(MainActivity.soundCloudClientId); i++) {
            Thread.sleep(10);
        }
        idle();
        return activity;
    }

    /** Lets the background work, the started services and the main thread run, with no time passing. */
    void run() throws Exception {
        // Four rounds, because each step can queue work for another: an executor task may post to
        // the main thread, which may start a service or submit more work.
        for (int i = 0; i < 4; i++) {
            // Waiting on an empty task works because the executor has one thread: its return means
            // everything submitted earlier has finished.
            ThreadManager.getInstance().getExecutor().submit(() -> { }).get();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // One controller is built from the first intent and then reused, so later intents
                // reach the same MusicService.
                if (service == null) {
                    service = Robolectric.buildService(MusicService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 1);
            }
            // Runs only what is due now, without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs as above, then lets a little time pass, enough for a player to prepare. */
    void idle() throws Exception {
        run();
        // Example: a track with a 50 ms prepare delay is prepared within these 200 ms, and the
        // final run delivers whatever that preparation posts.
        pass(Duration.ofMillis(200));
    }

    void pass(Duration time) throws Exception {
        // idleFor moves the clock forward and runs what falls due in that span, such as timers or
        // a track's end. run then settles what those tasks queued.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        run();
    }

    void menu(int itemId) throws Exception {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    void pick(int item) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    void back() throws Exception {
        // Sends both key down and key up, as a real key press would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    void click(View view) throws Exception {
        view.performClick();
        idle();
    }

    void press(int id) throws Exception {
        click(activity.findViewById(id));
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Opens the row's menu and picks the item. */
    void choose(String tag, String title, int itemId) throws Exception {
        click(rows(tag).get(title).findViewById(R.id.btn_menu));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the chosen item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /** Types the text into the dialog that opened last and confirms it. */
    void answer(String text) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    void showTab(int position) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        idle();
    }

    String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String tab(int position) {
        // Example: position 1 gives "android:switcher:" plus the view_pager id plus ":1", the tag
        // FragmentPagerAdapter uses for that page.
        return "android:switcher:" + R.id.view_pager + ":" + position;
    }

    RecyclerView list(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list_datas);
    }

    /** The rows that the fragment with this tag shows, by title; a header row has none. */
    Map<String, View> rows(String tag) {
        RecyclerView list = list(tag);
        Map<String, View> rows = new LinkedHashMap<>();
        // Only attached children are seen, so rows scrolled out of view are left out. A later row
        // with the same title replaces an earlier one.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            // Children without a tv_title, such as a header, are skipped.
            if (title != null) {
                rows.put(title.getText().toString(), list.getChildAt(i));
            }
        }
        return rows;
    }

    String titles(String tag) {
        return rows(tag).keySet().toString();
    }

    void tap(String tag, String title) throws Exception {
        click(rows(tag).get(title));
    }
}
