/*
 * Manages four savestate slots per game. showPicker lists each slot with its file time and hands
 * the chosen one to save or load. save takes a frame through capture and only then asks the core
 * to write. load has the core check the file, stages the slot's frame as relaunch_frame.jpg in the
 * cache, and restarts into it.
 */
package game

import Ali.Xanite.green.R
import android.graphics.Bitmap
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.renrivio.haku_x.NativeCoreActivity
import java.io.File
import java.text.DateFormat
import java.util.Date

/**
 * The savestate slots of a game, kept in <files>/states/<game key>/ as slot<n>.state with the
 * frame captured when it was saved (slot<n>.jpg). Saving goes through the core; loading starts
 * the core again into the state, with its frame held meanwhile.
 */
class SaveStates(
    private val activity: NativeCoreActivity,
    gameKey: String,
    /** The disc the states belong to. */
    val discUri: String?,
    private val show: (AlertDialog.Builder) -> AlertDialog,
    private val capture: ((Bitmap?) -> Unit) -> Unit,
) {
    /**
     * Each character outside letters, digits, '.', '_' and '-' becomes '_', e.g. "a b/c" gives
     * "a_b_c", so keys differing only in such characters share a directory.
     */
    private val dir = File(activity.filesDir, "states/" + gameKey.replace(Regex("[^A-Za-z0-9._-]"), "_"))

    /**
     * Slot indexes start at 0 and file numbers at 1: slot 0 is slot1.state.
     */
    fun stateFile(slot: Int) = File(dir, "slot${slot + 1}.state")

    fun frameFile(slot: Int) = File(dir, "slot${slot + 1}.jpg")

    fun showPicker(save: Boolean) {
        val labels = (0 until SLOTS).map { slot ->
            val file = stateFile(slot)
            activity.getString(R.string.state_slot, slot + 1,
                if (file.exists()) DateFormat.getDateTimeInstance().format(Date(file.lastModified()))
                else activity.getString(R.string.state_empty))
        }
        show(menuDialog(activity)
            .setTitle(if (save) R.string.overlay_menu_save_state else R.string.overlay_menu_load_state)
            .setItems(labels.toTypedArray()) { _, slot -> if (save) save(slot) else load(slot) }
            .setNegativeButton(android.R.string.cancel, null))
    }

    /**
     * Everything runs inside the capture callback, after the frame arrives; the directory is made
     * first because both files go in it.
     */
    private fun save(slot: Int) = capture { frame ->
        dir.mkdirs()
        // A frame that can't be captured or written leaves the slot without a picture.
        if (frame != null) runCatching { frameFile(slot).outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 92, it) } }
        else frameFile(slot).delete()
        // A non-null result is the core's error text and replaces the saved message.
        val error = NativeCoreActivity.nativeSaveState(stateFile(slot).path)
        Toast.makeText(activity, error ?: activity.getString(R.string.state_saved, slot + 1), Toast.LENGTH_SHORT).show()
    }

    private fun load(slot: Int) {
        val file = stateFile(slot)
        // A missing file gives the empty-slot message without asking the core.
        val error = if (file.exists()) NativeCoreActivity.nativeStateCheck(file.path) else activity.getString(R.string.state_empty)
        if (error != null) {
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
            return
        }
        // The slot's frame is held while the core starts again into the state.
        val held = File(activity.cacheDir, "relaunch_frame.jpg")
        // When the slot has no frame, deleting the staged copy stops a picture from an earlier
        // load being shown.
        if (frameFile(slot).exists()) frameFile(slot).copyTo(held, overwrite = true) else held.delete()
        activity.restartInto(file.path)
    }

    private companion object {
        const val SLOTS = 4
    }
}
