/*
 * Scans the games folder on the IO dispatcher, then, back on the calling context, turns each found
 * game into a list entry, picks the message for the scan outcome and asks the activity to redraw.
 * Each job carries the generation it was started with and publishes only while that still equals
 * the activity's scanGeneration.
 */
package Ali.Xanite

import Ali.Xanite.green.R
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Enumerates the 360 games folder off the main thread, then publishes the
 *  result to the activity. The generation check drops the result if another
 *  refresh started meanwhile. */
class LibraryRefreshJob(
    private val activity: GameLibraryActivity,
    private val generation: Int
) {

    suspend fun run() {
        val result = withContext(Dispatchers.IO) { LibraryIoJob(activity).scan() }
        if (generation != activity.scanGeneration) return
        activity.setLoadingState(null, false)
        // Any outcome other than GameList replaces the previous list with an empty one.
        activity.scannedGames = when (result) {
            is LibraryScanOutcome.GameList ->
                result.games.map { entry ->
                    val file = File(entry.path)
                    // The file length is read here, on the calling context, after the IO block has
                    // returned.
                    GameEntry(
                        entry.title,
                        Uri.fromFile(file),
                        file.name,
                        file.length(),
                        DiscFormat.OTHER,
                        entry
                    )
                }
            else -> emptyList()
        }
        activity.emptyText.setText(
            when (result) {
                is LibraryScanOutcome.GameList -> R.string.library_360_empty
                LibraryScanOutcome.NoFolder -> R.string.library_360_no_folder
                LibraryScanOutcome.NeedsAllFiles -> R.string.library_360_needs_all_files
                LibraryScanOutcome.Unreadable -> R.string.library_360_unreadable
            }
        )
        // Cleared on every other outcome, so it tracks only the latest scan.
        activity.needsAllFilesAccess = result == LibraryScanOutcome.NeedsAllFiles
        // Runs last, so the redraw sees the new list, message and flag together.
        activity.refreshGameList()
    }
}
