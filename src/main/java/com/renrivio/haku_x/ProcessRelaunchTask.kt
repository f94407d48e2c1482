/*
 * Relaunches the core screen once its old process is gone. Each run checks the running processes
 * for processName. While that process is alive and fewer than 5000 ms have passed since start, it
 * posts itself again on the relaunch activity's main handler 50 ms later. After that it starts
 * NativeCoreActivity, carrying over the disc and external-launch extras, and closes itself without
 * animation.
 */
package com.renrivio.haku_x

import android.app.ActivityManager
import android.content.Intent
import android.os.SystemClock

/**
 * Waits (up to 5 s from start) until the old core process has ended, then starts the core screen
 * again: into the savestate when one loads, fresh after a restart, else as a relaunch into the
 * XBE the title started.
 */
class ProcessRelaunchTask(
    private val am: ActivityManager,
    private val start: Long,
    private val activity: RelaunchActivity,
    private val processName: String,
) : Runnable {
    override fun run() {
        val alive = am.runningAppProcesses.orEmpty().any { it.processName == processName }
        // Once the wait runs out, the relaunch goes ahead even if the old process is still listed.
        if (alive && SystemClock.uptimeMillis() - start < WAIT_MS) {
            activity.mainHandler.postDelayed(this, POLL_MS)
            return
        }
        val from = activity.intent
        val loadstate = from.getStringExtra(NativeCoreActivity.EXTRA_LOADSTATE)
        val core = Intent(activity, NativeCoreActivity::class.java)
            .putExtra(NativeCoreActivity.EXTRA_DVD_URI, from.getStringExtra(NativeCoreActivity.EXTRA_DVD_URI))
            .putExtra("launched_externally", from.getBooleanExtra("launched_externally", false))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // The cases are checked in order: a savestate wins, a restart gets no extra, and anything
        // else is marked as a relaunch.
        if (loadstate != null) core.putExtra(NativeCoreActivity.EXTRA_LOADSTATE, loadstate)
        else if (!from.getBooleanExtra(NativeCoreActivity.EXTRA_RESTART, false)) core.putExtra(NativeCoreActivity.EXTRA_RELAUNCH, true)
        activity.startActivity(core)
        activity.finish()
        @Suppress("DEPRECATION") activity.overridePendingTransition(0, 0)
    }

    private companion object {
        const val WAIT_MS = 5000L
        const val POLL_MS = 50L
    }
}
