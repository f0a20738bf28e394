/*
 * Stores boolean flags in the private "app_prefs" file; each public setter writes one key through
 * save.
 */
package unnamed;

import android.content.Context;

/** The app's flags in its SharedPreferences. */
public class AppPrefs {

    private static final String PREFS = "app_prefs";

    public static void saveAppRunning(Context context, boolean running) {
        save(context, "app_running", running);
    }

    public static void saveRated(Context context, boolean rated) {
        save(context, "rated", rated);
    }

    private static void save(Context context, String key, boolean value) {
        // apply commits asynchronously, so the call returns before the disk write finishes.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
