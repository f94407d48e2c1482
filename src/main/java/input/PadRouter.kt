/*
 * Holds which device drives which pad, and each device's state. It forwards pad output and rumble
 * between those devices and the core through the two callbacks. refresh rebuilds the assignment
 * and drops state for devices no longer assigned. rumble caches each device's packed motor value,
 * so polls repeating a value don't restart the vibrator.
 */
package input

import android.content.Context
import android.os.VibrationEffect
import android.view.InputDevice
import android.view.KeyEvent
import config.ControllerConfig
import config.ControllerProfile
import config.PadOutput
import config.PadState
import util.AppUtils

/**
 * Routes the connected gamepads to the core's four pads: which device drives which pad, each
 * device's state and profile, and the rumble the core asks of a pad.
 */
class PadRouter(
    @JvmField val context: Context,
    private val send: (Int, PadOutput) -> Unit,
    private val rumbleOf: (Int) -> Int,
) {
    @JvmField var config: ControllerConfig = AppUtils.loadControllerConfig(context)
    /** Device id → pad. */
    @JvmField val padOfDevice = LinkedHashMap<Int, Int>()
    /** Device id → what it holds now. */
    @JvmField val padStates = HashMap<Int, PadState>()
    /** Device id → the rumble value it runs now. */
    @JvmField val rumbling = HashMap<Int, Int>()
    @JvmField val outputBuffer = PadOutput()

    /** Assigns the connected gamepads again and forgets the state of those that left. */
    fun refresh() {
        padOfDevice.clear()
        padOfDevice.putAll(config.assign(AppUtils.connectedGamepads()))
        // retainAll on the key view removes the entries from padStates itself.
        padStates.keys.retainAll(padOfDevice.keys)
    }

    fun profileFor(device: InputDevice): ControllerProfile = config.profileFor(device)

    fun output(pad: Int, out: PadOutput) = send(pad, out)

    /** The core's rumble for a pad: the strong motor in the high 16 bits, the weak one in the low. */
    fun rumbleFor(pad: Int): Int = rumbleOf(pad)

    /**
     * Runs a device's motors at the given strengths (0..65535); zero for both stops them. Unchanged
     * values are not sent again unless force is set.
     */
    fun rumble(device: InputDevice, strong: Int, weak: Int, force: Boolean) {
        // For example, strong 0x8000 and weak 0x4000 pack to 0x80004000; masking weak keeps it out
        // of the strong half.
        val value = (strong shl 16) or (weak and 0xFFFF)
        // A device with no entry counts as 0, so a first zero value returns here without touching
        // the vibrator.
        if (!force && (rumbling[device.id] ?: 0) == value) return
        @Suppress("DEPRECATION") val vibrator = device.vibrator
        if (value == 0) {
            vibrator.cancel()
            // With the entry removed, the next nonzero value always gets sent.
            rumbling.remove(device.id)
            return
        }
        rumbling[device.id] = value
        if (vibrator.hasVibrator()) {
            // Amplitude follows the stronger motor, e.g. 0x8000 gives 128; the floor of 1 avoids
            // 0, which createOneShot does not accept.
            val amplitude = (maxOf(strong, weak) shr 8).coerceIn(1, 255)
            vibrator.vibrate(VibrationEffect.createOneShot(RUMBLE_MS, amplitude))
        }
    }

    companion object {
        /** Each rumble lasts until the next poll renews it. */
        private const val RUMBLE_MS = 100L

        /** Keys that a gamepad sends but KeyEvent.isGamepadButton does not count. */
        @JvmField
        val EXTRA_KEYS = setOf(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
    }
}
