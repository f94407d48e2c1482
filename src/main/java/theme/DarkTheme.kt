/*
 * Reads the dark theme switch from a new Settings object on each call, defaulting to on.
 */
package theme

import android.content.Context
import config.Settings

object DarkTheme {
    /** Whether the game screens use the dark theme (on unless the user turned it off). */
    @JvmStatic
    fun isOn(context: Context): Boolean = Settings(context).prefs.getBoolean("dark_theme", true)
}
