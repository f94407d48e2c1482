package library

import Ali.Xanite.EmulatorLaunchContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The game library's stored choices. */
class GameLibraryRepo(@JvmField val store: GameLibraryStore) {
    /** Stores path as the save-game folder; false, and nothing stored, when it is not a readable folder. */
    @Suppress("UNCHECKED_CAST")
    suspend fun saveGameDirPath(path: String): Boolean =
        withContext(Dispatchers.IO, EmulatorLaunchContinuation(path, this, null) as suspend CoroutineScope.() -> Boolean)
}
