/*
 * Fills the screen with a cached frame image from the cache directory, shows a loading dialog on
 * top when a "loadstate" extra is given, and hides the system bars on API 30 and later. It then
 * posts a ProcessRelaunchTask to the main looper with the ActivityManager, the current uptime and
 * the package's ":native" process name.
 */
package com.renrivio.haku_x

import Ali.Xanite.WindowInsetsHelper
import Ali.Xanite.green.R
import android.app.Activity
import android.app.ActivityManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.WindowInsets
import android.widget.ImageView
import game.LoadingDialog
import java.io.File
import theme.DarkTheme

class RelaunchActivity : Activity() {

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    var loadStateDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must run before super.onCreate so the theme applies before the window is
        // created.
        if (DarkTheme.isOn(this)) {
            setTheme(R.style.Theme_HakuX_Game_Dark)
        }
        super.onCreate(savedInstanceState)

        // Fill the screen with the cached frame, if one was saved.
        val frameView = ImageView(this)
        frameView.scaleType = ImageView.ScaleType.FIT_XY
        val frameFile = File(cacheDir, "relaunch_frame.jpg")
        if (frameFile.exists()) {
            val bitmap = BitmapFactory.decodeFile(frameFile.path)
            // decodeFile yields null for an unreadable file, so the view then stays empty instead
            // of failing.
            if (bitmap != null) frameView.setImageBitmap(bitmap)
        }
        setContentView(frameView)

        // The dialog overlays on top of the frame.
        val loadstate = intent.getStringExtra("loadstate")
        // Without the extra no dialog exists, and onDestroy skips dismissing it.
        loadStateDialog = if (loadstate != null) {
            LoadingDialog(this, loadstate).also {
                it.dialog.show()
            }
        } else {
            null
        }

        // Hide system bars.
        if (Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.let {
                it.hide(WindowInsets.Type.systemBars())
                WindowInsetsHelper.setSystemBarsBehavior(it)
            }
        }

        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val procName = packageName + ":native"
        // Uptime is captured at creation, before posting, not when the task runs.
        val now = SystemClock.uptimeMillis()

        // Relaunch the :native process from the main thread.
        mainHandler.post(ProcessRelaunchTask(activityManager, now, this, procName))
    }

    override fun onDestroy() {
        // A null token removes every pending callback, so the posted task cannot run after
        // destruction.
        mainHandler.removeCallbacksAndMessages(null)
        loadStateDialog?.dialog?.dismiss()
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
