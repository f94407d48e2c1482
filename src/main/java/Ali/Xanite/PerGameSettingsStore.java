/*
 * Keeps each game's setting overrides in their own preferences file, one entry per game and key,
 * and decides which value a game runs with. An entry's name is "game:" + relative path + ":" +
 * setting key. resolve checks the game's entry first, then the global xaniteog_prefs, then the
 * caller's fallback. clear removes only the keys listed in KEYS.
 */
package Ali.Xanite;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * A game's own settings, kept in "xaniteog_per_game_settings" under the game's prefix; a game runs
 * with its own value of a key over the global one in "xaniteog_prefs".
 */
public final class PerGameSettingsStore {

    public static final String PREFS = "xaniteog_per_game_settings";
    /** The settings a game can set for itself. */
    public static final List<String> KEYS = Arrays.asList(
        "setting_frame_rate", "setting_cpu_mode", "setting_gpu_mode", "setting_audio_mode");

    private PerGameSettingsStore() {
    }

    /**
     * Example: path "games/a.iso" gives "game:games/a.iso:", and buildKey then appends a key such
     * as "setting_cpu_mode".
     */
    public static String prefixFor(String relativePath) {
        return "game:" + relativePath + ":";
    }

    public static String buildKey(String prefix, String key) {
        return prefix + key;
    }

    /** The game's own value of key, or null. */
    public static String get(Context context, String relativePath, String key) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getString(buildKey(prefixFor(relativePath), key), null);
    }

    /** The value a game runs with: its own, else the global one, else fallback. */
    public static String resolve(Context context, String relativePath, String key, String fallback) {
        // A null path means no game, so only the global value and the fallback can apply.
        String own = relativePath != null ? get(context, relativePath, key) : null;
        // An empty stored value counts as unset, matching the "use global" option's "", so it
        // never hides the global value.
        if (own != null && !own.isEmpty()) return own;
        // fallback is returned only when xaniteog_prefs has no entry at all for key.
        return context.getApplicationContext().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).getString(key, fallback);
    }

    /** Drops all of the game's own values; it runs with the global ones again. */
    public static void clear(String relativePath, Context context) {
        String prefix = prefixFor(relativePath);
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Removes only the keys listed in KEYS; any other entry under this prefix stays.
        for (String key : KEYS) editor.remove(buildKey(prefix, key));
        // apply changes the in-memory prefs at once and writes to disk in the background, without
        // reporting failure.
        editor.apply();
    }
}
