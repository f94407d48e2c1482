/*
 * Turns a game's cheats file into the per-run list the core reads, with each cheat's on or off
 * state taken from ModChoices.
 */
package support

import android.content.Context
import config.Cheat
import config.ModChoices
import java.io.File

object ModLoader {
    /**
     * Reads the cheats of the game's mods folder (cheats.txt, one "name = code" a line) and writes
     * the run's list for the core, one cheat a line led by 1 when the game has it on.
     * Gives the list file and the cheats, or null when the game has no mods folder.
     */
    @JvmStatic
    fun load(context: Context, gameKey: String): Pair<File?, List<Cheat>>? {
        val dir = Storage.modsDir(context, gameKey) ?: return null
        val source = File(dir, "cheats.txt")
        // Lines split at the first '=', so "a = b = c" gives name "a" and code "b = c"; lines
        // without '=' or with a blank name are dropped.
        val cheats = (if (source.exists()) source.readLines() else emptyList()).mapNotNull { line ->
            val parts = line.split('=', limit = 2)
            if (parts.size == 2 && parts[0].isNotBlank()) Cheat(parts[0].trim(), parts[1].trim()) else null
        }
        val choices = ModChoices(context, gameKey)
        // The same cache file serves every game and is overwritten on each call, even with nothing
        // when cheats.txt is missing.
        val run = File(context.cacheDir, "mods-run.txt")
        run.writeText(cheats.joinToString("") { "${if (choices.isEnabled(it.name)) 1 else 0} ${it.code}\n" })
        return Pair(run, cheats)
    }
}
