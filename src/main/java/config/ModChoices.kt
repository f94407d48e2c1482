/*
 * Reads per-game cheat switches from mod_choices.json in the app's files. read parses the whole
 * file on every call, and a missing or unparsable file reads as empty, so every cheat is off.
 */
package config

import android.content.Context
import org.json.JSONObject
import java.io.File

/** The mod and cheat choices kept per game in mod_choices.json, under "<game key>/cheat/<name>". */
class ModChoices(context: Context, val gameKey: String) {
    val file = File(context.filesDir, "mod_choices.json")

    fun read(): JSONObject =
        if (file.exists()) runCatching { JSONObject(file.readText()) }.getOrElse { JSONObject() } else JSONObject()

    fun isEnabled(cheatName: String): Boolean = read().optBoolean("$gameKey/cheat/$cheatName", false)

    companion object {
        /** Serialises this process's writers of the file. */
        @JvmField
        val LOCK = Any()
    }
}
