/*
 * Looks up one game's overrides in the private "game_overrides" preferences; a key absent there
 * gives null, so the global setting applies.
 */
package config

import android.content.Context

/** One game's overrides of the global settings, stored as text under "<game key>/<setting key>". */
class GameOverrides(context: Context, private val gameKey: String) {
    private val prefs = context.getSharedPreferences("game_overrides", Context.MODE_PRIVATE)

    /** The game's value, or null when the game follows the global setting. */
    fun get(setting: Setting): String? = prefs.getString("$gameKey/${setting.key}", null)
}
