/*
 * Reads one column of a content URI's first row and locates a game's mods folder. The folder name
 * keeps only letters, digits, dot, underscore and hyphen, so "Game: One" becomes "Game__One", and
 * a path that is not a directory gives null.
 */
package support

import android.content.Context
import android.net.Uri
import java.io.File

object Storage {
    /** One column of the first row a content URI gives, or null. */
    @JvmStatic
    fun queryColumn(context: Context, uri: Uri, column: String): String? = runCatching {
        // Any failure, a null cursor, no rows or a null value all give null.
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null
        }
    }.getOrNull()

    /** The game's mods folder, <files>/mods/<game key>, or null when the game has none. */
    @JvmStatic
    fun modsDir(context: Context, gameKey: String): File? =
        File(context.filesDir, "mods/" + gameKey.replace(Regex("[^A-Za-z0-9._-]"), "_")).takeIf { it.isDirectory }
}
