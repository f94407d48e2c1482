/*
 * Holds a gamepad's live keys and axes and turns them, through a ControllerProfile, into a
 * PadOutput. A button's push is the largest of its bindings. Analog slots scale that push to
 * 0..255, digital bits compare it with the threshold, and sticks net opposite directions.
 */
package config

import kotlin.math.abs
import kotlin.math.max

/** What a gamepad holds now: its pressed key codes and its axis values (indexed by MotionEvent axis). */
class PadState {
    val pressed: MutableSet<Int> = HashSet()
    /**
     * An AxisBinding whose axis number falls outside these 48 slots reads as 0.
     */
    val axes = FloatArray(48)

    /** How far (0..1) the bindings of button are pushed. */
    private fun value(profile: ControllerProfile, button: PadButton): Float =
        profile.bindings[button].orEmpty().maxOfOrNull { b ->
            when (b) {
                is KeyBinding -> if (b.keyCode in pressed) 1f else 0f
                is AxisBinding -> if (b.axis in axes.indices) max(0f, axes[b.axis] * b.direction) else 0f
            }
        } ?: 0f

    /** A stick axis: positive minus negative direction, zero inside the dead zone, scaled to 16 bits. */
    private fun stick(profile: ControllerProfile, minus: PadButton, plus: PadButton, deadzone: Float): Int {
        // For example, plus 0.9 and minus 0.2 give 0.7, which passes a 0.15 dead zone and becomes
        // 22936; a net 0.1 gives 0.
        val v = (value(profile, plus) - value(profile, minus)).coerceIn(-1f, 1f)
        return if (abs(v) < deadzone) 0 else (v * 32767).toInt()
    }

    /** Writes the pad this state drives through profile into out. Up is positive on the core's sticks. */
    fun writeTo(profile: ControllerProfile, out: PadOutput) {
        val all = PadButton.entries
        for (i in 0 until 8) out.analog[i] = (value(profile, all[i]) * 255).toInt().coerceIn(0, 255)
        var bits = 0
        // For example, a pressed DPAD_UP key reads 1, which meets a 0.5 threshold; DPAD_UP is
        // entry 8, so it sets bit 0.
        for (i in 0 until 8) if (value(profile, all[8 + i]) >= profile.threshold) bits = bits or (1 shl i)
        out.buttons = bits
        out.leftX = stick(profile, PadButton.LEFT_STICK_LEFT, PadButton.LEFT_STICK_RIGHT, profile.deadzoneL)
        // Down is passed as minus and up as plus. Pushing up (AXIS_Y bound with direction -1)
        // therefore comes out positive.
        out.leftY = stick(profile, PadButton.LEFT_STICK_DOWN, PadButton.LEFT_STICK_UP, profile.deadzoneL)
        out.rightX = stick(profile, PadButton.RIGHT_STICK_LEFT, PadButton.RIGHT_STICK_RIGHT, profile.deadzoneR)
        out.rightY = stick(profile, PadButton.RIGHT_STICK_DOWN, PadButton.RIGHT_STICK_UP, profile.deadzoneR)
    }
}
