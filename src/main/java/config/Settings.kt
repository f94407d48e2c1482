/*
 * Opens the global "x1box_prefs" preferences. LANGUAGES maps console language number n to index
 * n-1, so 1 gives "en" and 9 gives "pt".
 */
package config

import android.content.Context
import android.content.SharedPreferences

/** The core's global settings: the preferences the front end writes. */
class Settings(context: Context) {
    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("x1box_prefs", Context.MODE_PRIVATE)

    companion object {
        /** The console's languages in the order of its language numbers (1 = English). */
        @JvmField
        val LANGUAGES = listOf("en", "ja", "de", "fr", "es", "it", "ko", "zh", "pt")
    }
}
