/*
 * Runs one poll on the activity's handler and reposts itself every 500 ms until something ends the
 * polling. Checks run in a fixed order: twin-console prompt, relaunch, quit, fatal. The prompt
 * lets polling go on, while a relaunch or quit returns without reposting.
 */
package game

import Ali.Xanite.green.R
import com.renrivio.haku_x.NativeCoreActivity

/**
 * Polls the core for what it asks of the screen: the twin-console prompt, a relaunch into
 * another XBE, a quit, and a fatal state, which shows its dialog once and ends the polling.
 */
class FatalWatcher(private val activity: NativeCoreActivity) : Runnable {
    override fun run() {
        // fatalShown keeps a repost from opening a second dialog, and a finishing activity ends
        // the chain.
        if (activity.fatalShown || activity.isFinishing) return
        NativeCoreActivity.nativeTakeTwinConsole()?.let { activity.showTwinConsole(it) }
        if (NativeCoreActivity.nativeGetRelaunch()) return activity.relaunchCore()
        if (NativeCoreActivity.nativeGetQuit()) return activity.exitGame()
        val message = NativeCoreActivity.nativeGetFatal()
        if (message == null) {
            activity.fpsHandler.postDelayed(this, POLL_MS)
            return
        }
        // Set before the dialog is built, so any later run returns at the top.
        activity.fatalShown = true
        // Any other kind number gets R.string.fatal_other.
        val title = when (NativeCoreActivity.nativeGetFatalKind()) {
            FATAL_DRIVER -> R.string.fatal_driver
            FATAL_STATE -> R.string.fatal_state
            FATAL_GPU_LOST -> R.string.fatal_gpu_lost
            FATAL_BOOT -> R.string.fatal_boot
            else -> R.string.fatal_other
        }
        // It can't be cancelled, so it closes only through Restart or Exit.
        activity.showMenuDialog(menuDialog(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.fatal_restart) { _, _ -> activity.restartGame() }
            .setNegativeButton(R.string.fatal_exit) { _, _ -> activity.exitGame() })
    }

    private companion object {
        const val POLL_MS = 500L
        const val FATAL_DRIVER = 1
        const val FATAL_STATE = 3
        const val FATAL_GPU_LOST = 4
        const val FATAL_BOOT = 5
    }
}
