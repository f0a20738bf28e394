/*
 * Serves as the shared base activity for the app's screens. It loads the typefaces in onCreate,
 * wires the toolbar and search view, and stacks fragments over the tab screen. addFragment and
 * backToHome maintain addedFragments and isHomeScreen, and onBackPressed and getCurrentFragmentTag
 * read them. A single Handler holds at most one pending sleep stop, which reaches MusicService
 * through sendPlayerAction. onDataChanged, onItemAction and onTrackEvent are empty in this class,
 * so the calls made to them from the favorite, track menu and playlist code do something only
 * where they are overridden.
 */
package com.oblania.musicplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.musicplayer.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.ConnectivityMonitor;
import unnamed.NavigationState;
import unnamed.PlayerListener;
import unnamed.PlayerManager;
import unnamed.PlaylistObject;
import unnamed.SearchQueryListener;
import unnamed.ServiceManager;
import unnamed.StringUtils;
import unnamed.Track;

/** The activity base: toolbar, search view, fragment navigation, dialogs and the player commands. */
public class DBFragmentActivity extends AppCompatActivity {

    /**
     * ConnectivityMonitor receives this callback through registerNetworkListener; force is passed
     * through exactly as the monitor supplies it.
     */
    public interface NetworkListener {
        void onNetworkStateChanged(boolean force);
    }

    /** Sleep timer choices in minutes; 0 turns the timer off. */
    private static final int[] SLEEP_MINUTES = {0, 15, 30, 60, 90};

    /**
     * onCreate creates this with this activity, so it is null until onCreate has run; the favorite
     * and playlist dialogs all read and save through it.
     */
    public DataManager dataManager;
    /**
     * onCreate loads this from a font asset; textTypeface then points to the same object.
     */
    public Typeface defaultTypeface;
    public Typeface titleTypeface;
    public Typeface subtitleTypeface;
    public Typeface textTypeface;
    /**
     * Stays null until initSearchView has run for a menu that contains a SearchView item.
     */
    public SearchView searchView;
    /**
     * Defaults to false. In this class only addFragment sets it to false and only backToHome sets
     * it to true; onBackPressed reads it to choose between leaving the app and the default back
     * handling.
     */
    public boolean isHomeScreen;
    /**
     * Holds the fragments added through addFragment, in order, so the last one is the top screen.
     * Only backToHome clears it.
     */
    public ArrayList<Fragment> addedFragments = new ArrayList<Fragment>();

    /**
     * Holds the pending sleep stop. Each new sleep choice and onExitApp remove all callbacks
     * first, so no more than one stop is ever queued.
     */
    private Handler sleepHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = new DataManager(this);
        defaultTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        textTypeface = defaultTypeface;
        titleTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        subtitleTypeface = Typeface.SANS_SERIF;
    }

    /**
     * Call this after the content layout is set, because it looks up R.id.toolbar.
     * setActionBarTitle depends on the action bar this installs.
     */
    public void setUpToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setActionBarTitleRes(int titleRes) {
        setActionBarTitle(getString(titleRes));
    }

    public void setUpBackground() {
        getWindow().setBackgroundDrawableResource(R.color.colorBackground);
    }

    /**
     * Has an effect only on API 21 and above; on older devices the call does nothing.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void setTranslucentStatus(boolean translucent) {
        if (translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void initData() {
        dataManager.readData();
    }

    /**
     * Walks TabLayout's inner views: child 0 is the strip of tab views, and every TextView
     * directly inside a tab gets the typeface. Run it after the tabs have been added, otherwise
     * the strip has no children to change.
     */
    public void setTabTypeface(TabLayout tabLayout, Typeface typeface) {
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                if (tab.getChildAt(j) instanceof TextView) {
                    ((TextView) tab.getChildAt(j)).setTypeface(typeface);
                }
            }
        }
    }

    /**
     * Does nothing when no view has focus, because the keyboard is hidden using the focused view's
     * window token.
     */
    public void hideVirtualKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * itemId must name a menu item whose action view is an appcompat SearchView. Every callback
     * returns true, which marks text events as handled and lets the item expand and collapse.
     */
    public void initSearchView(Menu menu, int itemId, final SearchQueryListener listener) {
        MenuItem item = menu.findItem(itemId);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listener.onQueryTextSubmit(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                listener.onQueryTextChange(newText);
                return true;
            }
        });
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                listener.onSearchViewExpanded();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                listener.onSearchViewCollapsed();
                return true;
            }
        });
    }

    public void registerPlayerListener(PlayerListener listener) {
        ServiceManager.getInstance().addListener(listener);
    }

    public void registerNetworkListener(NetworkListener listener) {
        ConnectivityMonitor.getInstance(this).addListener(listener);
    }

    public void checkNetwork() {
        ConnectivityMonitor.getInstance(this).start();
    }

    /**
     * When the home screen is showing, back exits through onExitApp instead of the default pop or
     * finish.
     */
    @Override
    public void onBackPressed() {
        if (isHomeScreen) {
            onExitApp();
        } else {
            super.onBackPressed();
        }
    }

    public void onExitApp() {
        // Removes the queued sleep stop so it cannot send STOP after the activity has finished.
        sleepHandler.removeCallbacksAndMessages(null);
        finish();
    }

    public void showSleepModeDialog() {
        // Labels follow the same indexes as SLEEP_MINUTES, so the clicked position maps straight
        // back to the array. For example, index 2 becomes the format_minutes string filled with
        // 30, and index 0 becomes title_off.
        String[] items = new String[SLEEP_MINUTES.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = SLEEP_MINUTES[i] == 0 ? getString(R.string.title_off) : getString(R.string.format_minutes, SLEEP_MINUTES[i]);
        }
        new AlertDialog.Builder(this).setTitle(R.string.title_sleep_mode).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any earlier timer is cancelled first. Choosing Off (0) therefore only cancels,
                // and choosing 15 posts STOP after 15 × 60000 = 900000 ms.
                sleepHandler.removeCallbacksAndMessages(null);
                if (SLEEP_MINUTES[which] > 0) {
                    sleepHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendPlayerAction(".action.STOP");
                        }
                    }, SLEEP_MINUTES[which] * 60000L);
                }
            }
        }).show();
    }

    public void openEqualizer() {
        // Session id 0 is sent when no MediaPlayer exists yet. The panel opens only if some
        // activity resolves the intent; otherwise a toast is shown.
        MediaPlayer player = PlayerManager.getInstance().getPlayer();
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, player != null ? player.getAudioSessionId() : 0);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 0);
        } else {
            showToast(R.string.info_no_equalizer);
        }
    }

    public void goToFragment(String tag, int containerId, String className, int transition, Bundle data) {
        // Adds the new screen on top without hiding anything beneath it.
        addFragment(tag, containerId, className, null, transition, data);
    }

    public void goToFragmentFrom(String tag, int containerId, String className, String fromTag, Bundle data) {
        // Hides the fragment tagged fromTag and adds the new one with no transition animation.
        addFragment(tag, containerId, className, fromTag, FragmentTransaction.TRANSIT_NONE, data);
    }

    private void addFragment(String tag, int containerId, String className, String fromTag, int transition, Bundle data) {
        // The class must have the no-argument constructor that Fragment.instantiate needs; data
        // becomes its arguments bundle.
        Fragment fragment = Fragment.instantiate(this, className, data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setTransition(transition);
        Fragment from = fromTag != null ? getSupportFragmentManager().findFragmentByTag(fromTag) : null;
        // A null or unknown fromTag hides nothing. add is used instead of replace, so screens
        // underneath stay attached.
        if (from != null) {
            transaction.hide(from);
        }
        // commit is asynchronous, yet the list and the home flag update right away, so
        // getCurrentFragmentTag reports the new tag before the transaction has run.
        transaction.add(containerId, fragment, tag).commit();
        addedFragments.add(fragment);
        isHomeScreen = false;
    }

    public String getCurrentFragmentTag() {
        // Gives the tag of the most recently added fragment, or null when nothing has been added
        // or after backToHome.
        return addedFragments.isEmpty() ? null : addedFragments.get(addedFragments.size() - 1).getTag();
    }

    /** Removes every fragment added over the tabs; true when there was any. */
    public boolean backToHome(NavigationState state) {
        if (addedFragments.isEmpty()) {
            return false;
        }
        // A single transaction removes every stacked fragment; the tab fragments themselves are
        // left in place.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment f : addedFragments) {
            transaction.remove(f);
        }
        transaction.commit();
        addedFragments.clear();
        isHomeScreen = true;
        return true;
    }

    public void onDataChanged(int requestType) {
    }

    public void onItemAction(long id, int action, String other) {
    }

    public void onTrackEvent(int invokeSource, long paramId) {
    }

    /** Reloads the lists opened over the tabs. */
    public void refreshAllData() {
        // Each fragment in addedFragments must be a DBFragment, because every element is cast
        // without a check.
        for (Fragment f : addedFragments) {
            ((DBFragment) f).refreshData();
        }
    }

    /** Reloads every list fragment that is attached: the tabs and the lists opened over them. */
    public void refreshCurrentFragments() {
        // Covers every fragment the support manager holds, tabs included; fragments that are not
        // DBFragment are skipped.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof DBFragment) {
                ((DBFragment) f).refreshData();
            }
        }
    }

    /** Adds the track to the favorites, or removes it when it is there. */
    public void updateFavorite(long id) {
        // When the id is unknown, nothing happens. Otherwise onDataChanged gets 7 when
        // toggleFavorite returns true and 8 when it returns false.
        Track track = dataManager.findTrack(id);
        if (track != null) {
            onDataChanged(dataManager.toggleFavorite(track) ? 7 : 8);
        }
    }

    public void sendPlayerAction(String action) {
        // The action is prefixed with the package name. For example, ".action.STOP" becomes the
        // package name followed by ".action.STOP", sent as an explicit intent to MusicService.
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(getPackageName() + action);
        startService(intent);
    }

    public void showToast(int messageRes) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * callback runs only on the positive button; the negative button just dismisses the dialog.
     */
    public void showConfirmDialog(int titleRes, String message, int okRes, int cancelRes, final ActionCallback callback) {
        new AlertDialog.Builder(this).setTitle(titleRes).setMessage(message)
                .setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAction();
                    }
                })
                .setNegativeButton(cancelRes, null).show();
    }

    /**
     * playlist is read only when rename is true, to prefill the box and to receive the new name.
     */
    public void showPlaylistDialog(final boolean rename, final PlaylistObject playlist, final ActionCallback callback) {
        final EditText input = new EditText(this);
        if (rename) {
            input.setText(playlist.getName());
        }
        new AlertDialog.Builder(this).setTitle(rename ? R.string.title_rename_playlist : R.string.title_new_playlist).setView(input)
                .setPositiveButton(R.string.title_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed, so " " becomes empty and triggers the empty-name
                        // toast. The button still closes the dialog, so the typed name is
                        // discarded.
                        String name = input.getText().toString().trim();
                        if (StringUtils.isEmpty(name)) {
                            showToast(R.string.info_playlist_name_empty);
                            return;
                        }
                        if (rename) {
                            playlist.setName(name);
                        } else {
                            dataManager.addPlaylist(name);
                        }
                        // Saving follows both branches, so a rename, which only changes the object
                        // in memory, is persisted too. callback then runs after the save.
                        dataManager.savePlaylists();
                        callback.onAction();
                    }
                })
                .setNegativeButton(R.string.title_cancel, null).show();
    }

    public void showTrackMenu(View view, final Track track) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_track, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_add_playlist) {
                    showAddToPlaylistDialog(track);
                } else if (item.getItemId() == R.id.action_favorite) {
                    // The favorite action goes through the onItemAction hook with code 82 instead
                    // of calling updateFavorite directly.
                    onItemAction(track.getId(), 82, null);
                }
                return true;
            }
        });
        popup.show();
    }

    private void showAddToPlaylistDialog(final Track track) {
        final ArrayList<PlaylistObject> playlists = dataManager.getPlaylists();
        // A null or empty list shows a toast and opens no dialog.
        if (playlists == null || playlists.isEmpty()) {
            showToast(R.string.info_no_playlist);
            return;
        }
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle(R.string.title_add_to_playlist).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The names array follows the list order, so which selects the matching playlist.
                // The track is appended to that playlist's track list, the list is saved, and
                // onDataChanged(9) is reported.
                playlists.get(which).getTracks().add(track);
                dataManager.savePlaylists();
                onDataChanged(9);
            }
        }).show();
    }
}
