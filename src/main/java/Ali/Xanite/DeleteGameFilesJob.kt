package Ali.Xanite

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.paths.AppPaths
import xbox360.GameEntry

/** Removes the archive (or its whole game directory) from disk, then the
 *  game's per-game config. The delete is confined to the configured folder,
 *  and a failure is a plain `false`, never a thrown error. */
class DeleteGameFilesJob(
    private val context: Context,
    private val entry: GameEntry
) {

    suspend fun run(): Boolean {
        val root = Xbox360Library.getGamesFolderPath(context)
            ?.let { runCatching { File(it).canonicalFile }.getOrNull() }
        if (root == null) {
            Log.w(
                "Xbox360Library",
                "no 360 folder configured; refusing to delete ${entry.title}"
            )
            return false
        }
        val target = File(entry.path)
        val doomed = when (entry.kind) {
            GameEntry.Kind.STFS, GameEntry.Kind.STFS_FOLDER -> listOf(target)
            GameEntry.Kind.ISO -> listOf(
                target,
                File(target.parentFile, target.name + ".data")
            )
            GameEntry.Kind.XEX_FOLDER ->
                listOf(target.parentFile ?: target)
            GameEntry.Kind.XEX -> listOf(target)
        }
        // Nothing outside the library root is ever deleted.
        val targets = doomed.mapNotNull { file ->
            val canonical = runCatching { file.canonicalFile }.getOrNull()
                ?: return@mapNotNull null
            // With root /sd/games, /sd/games/a.iso passes, but /sd/games itself and
            // /sd/games2/a.iso fail; the separator suffix stops sibling-prefix matches.
            val inside = canonical != root &&
                canonical.path.startsWith(root.path + File.separator)
            if (!inside) {
                Log.e(
                    "Xbox360Library",
                    "refusing to delete outside the 360 folder: ${canonical.path}"
                )
                // Returns from run, not just this lambda: one out-of-root target cancels the whole
                // delete. An XEX_FOLDER game directly in the root is refused this way.
                return false
            }
            canonical
        }
        // Also reached when no path could be canonicalised.
        if (targets.isEmpty()) return false

        // Read before anything is deleted; names the per-game config.
        val titleId = withContext(Dispatchers.IO) { LibraryIoJob(context, entry).titleId() }

        var primaryGone = false
        targets.forEachIndexed { index, file ->
            if (!file.exists()) {
                // A missing primary leaves primaryGone false, so the call fails; a missing sidecar
                // is skipped quietly.
                if (index == 0) {
                    Log.w("Xbox360Library", "already gone: ${file.path}")
                }
                return@forEachIndexed
            }
            val removed = runCatching {
                if (file.isDirectory) file.deleteRecursively() else file.delete()
            }.getOrDefault(false)
            if (!removed) Log.e("Xbox360Library", "delete failed: ${file.path}")
            // An ISO's .data sidecar is cleanup, not the game itself.
            if (index == 0) primaryGone = removed
        }
        // The config is only removed after the primary is confirmed deleted.
        if (!primaryGone) return false

        if (titleId != null) {
            runCatching {
                File(File(AppPaths.getMainConfigFile().parentFile, "config"), "$titleId.config.toml").delete()
            }.onFailure { Log.w("Xbox360Library", "per-game config not removed for $titleId", it) }
        }
        return true
    }
}
