/*
 * Declares the process's single "game_library" preferences DataStore and the key for the save-game
 * folder path; the class itself only carries a Context.
 */
package library

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

private val Context.gameLibraryDataStore: DataStore<Preferences> by preferencesDataStore(name = "game_library")

/** The game library's preferences DataStore; an instance is the owner of the edits made to it. */
class GameLibraryStore(@JvmField val context: Context) {
    companion object {
        /** The folder the Xbox 360 core keeps game saves in. */
        @JvmField
        val SAVE_GAME_DIR_PATH = stringPreferencesKey("save_game_dir_path")

        /**
         * Every Context is first turned into the application context, so activities and services
         * all reach the same delegated store.
         */
        @JvmStatic
        fun dataStore(context: Context): DataStore<Preferences> = context.applicationContext.gameLibraryDataStore
    }
}
