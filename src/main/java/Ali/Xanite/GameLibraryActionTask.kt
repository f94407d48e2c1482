/*
 * Runs two library actions for an Xbox 360 entry from GameLibraryActivity: deleting its files and
 * opening its per-game settings. Each does its file work on Dispatchers.IO, then resumes in the
 * caller's context to show a toast, refresh the library or start an activity.
 */
package Ali.Xanite

import Ali.Xanite.green.R
import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteX360Game(
    host: GameLibraryActivity,
    info: xbox360.GameEntry,
    game: GameEntry,
) {
    val success = withContext(Dispatchers.IO) {
        DeleteGameFilesJob(host, info).run()
    }
    // A failed delete still refreshes the library, so the list shows whatever files remain.
    if (!success) {
        Toast.makeText(
            host,
            host.getString(R.string.library_delete_failed, game.title),
            Toast.LENGTH_LONG,
        ).show()
        host.refreshLibrary()
    } else {
        // The file from downloadedCoverFile(game) is removed only after DeleteGameFilesJob reports success.
        val savedFile = host.downloadedCoverFile(game)
        if (savedFile.exists()) {
            savedFile.delete()
        }
        Toast.makeText(
            host,
            host.getString(R.string.library_delete_success, game.title),
            Toast.LENGTH_SHORT,
        ).show()
        host.refreshLibrary()
    }
}

suspend fun openX360GameSettings(
    host: GameLibraryActivity,
    info: xbox360.GameEntry,
    game: GameEntry,
) {
    val titleId = withContext(Dispatchers.IO) {
        LibraryIoJob(host, info).titleId()
    }
    // A null or empty title ID only shows a toast, and no settings screen opens.
    if (titleId.isNullOrEmpty()) {
        Toast.makeText(host, R.string.x360_per_game_no_title_id, Toast.LENGTH_LONG).show()
    } else {
        host.startActivity(
            Intent(host, Xbox360GameSettingsActivity::class.java)
                .putExtra("Ali.Xanite.extra.X360_GAME_TITLE", game.title)
                .putExtra("Ali.Xanite.extra.X360_TITLE_ID", titleId),
        )
    }
}
