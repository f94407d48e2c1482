/*
 * Polls every 500 ms until the activity is destroyed; any answer but "save" or "load", null
 * included, only reposts.
 */
package game

import com.renrivio.haku_x.NativeCoreActivity

/** Answers the core's own savestate requests ("save" or "load" opens that slot picker). */
class StateRequestPoller(private val activity: NativeCoreActivity) : Runnable {
    override fun run() {
        if (activity.isDestroyed) return
        when (NativeCoreActivity.nativeTakeStateRequest()) {
            "save" -> activity.saveStates.showPicker(true)
            "load" -> activity.saveStates.showPicker(false)
        }
        activity.fpsHandler.postDelayed(this, POLL_MS)
    }

    private companion object {
        const val POLL_MS = 500L
    }
}
