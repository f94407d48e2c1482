/*
 * Stops reposting when the activity has no router. For example, a value of 0x80004000 splits into
 * strong 32768 and weak 16384, and rumble skips values a device already runs.
 */
package game

import android.view.InputDevice
import com.renrivio.haku_x.NativeCoreActivity

/** Every 50 ms passes the core's rumble of each pad to the gamepad that drives it. */
class RumblePoller(private val activity: NativeCoreActivity) : Runnable {
    override fun run() {
        val router = activity.router ?: return
        for ((deviceId, pad) in router.padOfDevice) {
            val device = InputDevice.getDevice(deviceId) ?: continue
            val value = router.rumbleFor(pad)
            router.rumble(device, value ushr 16, value and 0xFFFF, false)
        }
        activity.fpsHandler.postDelayed(this, INTERVAL_MS)
    }

    private companion object {
        const val INTERVAL_MS = 50L
    }
}
