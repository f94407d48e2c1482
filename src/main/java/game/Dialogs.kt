package game

import Ali.Xanite.green.R
import android.content.Context
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import host.HostHooks

/** The builder of a menu dialog: the host's when it gives one, else an AppCompat alert. */
internal fun menuDialog(context: Context): AlertDialog.Builder =
    HostHooks.dialogBuilder?.invoke(context)
        ?: AlertDialog.Builder(ContextThemeWrapper(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert))
