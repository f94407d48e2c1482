/*
 * Builds a message dialog that can't be cancelled and names the state by its file name without
 * extension, e.g. slot2.state gives "slot2". The dialog is created here but not shown.
 */
package game

import Ali.Xanite.green.R
import android.app.Dialog
import android.content.Context
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import java.io.File

/** The dialog shown while a savestate loads. */
class LoadingDialog(context: Context, statePath: String) {
    @JvmField
    val dialog: Dialog = AlertDialog.Builder(ContextThemeWrapper(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert))
        .setMessage(context.getString(R.string.state_loading, File(statePath).nameWithoutExtension))
        .setCancelable(false)
        .create()
}
