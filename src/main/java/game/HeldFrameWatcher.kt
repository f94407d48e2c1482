/*
 * Polls every 30 ms on the activity's handler. Once the core reports a frame, or 20 s have passed
 * since heldSince, it detaches the held view, dismisses the loading dialog, clears both fields and
 * stops.
 */
package game

import android.os.SystemClock
import android.view.ViewGroup
import com.renrivio.haku_x.NativeCoreActivity

/** Takes the held frame and the loading dialog down once the core shows a frame (or after 20 s). */
class HeldFrameWatcher(private val activity: NativeCoreActivity) : Runnable {
    override fun run() {
        if (!NativeCoreActivity.nativeGetFrameShown() && SystemClock.uptimeMillis() - activity.heldSince < MAX_MS) {
            activity.fpsHandler.postDelayed(this, POLL_MS)
            return
        }
        activity.heldView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        activity.heldView = null
        activity.loadingDialog?.dialog?.dismiss()
        activity.loadingDialog = null
    }

    private companion object {
        const val POLL_MS = 30L
        const val MAX_MS = 20_000L
    }
}
