/*
 * Maps a physical gamepad's keys and axes onto one emulated pad and reads that mapping from JSON.
 * Each PadButton holds a list of bindings, any of which may drive it, and PadState takes the
 * strongest of them. That is why DEFAULT binds each trigger to two axes and a key, so pads that
 * report triggers differently all work. fromJson builds a profile from a "bind" object of string
 * lists plus three optional numbers, falling back to the constructor's defaults.
 */
package config

import android.view.KeyEvent
import android.view.MotionEvent
import org.json.JSONObject

/** How one gamepad drives a pad: the bindings of each input, the stick dead zones and the press threshold. */
class ControllerProfile(
    val bindings: Map<PadButton, List<Binding>>,
    val deadzoneL: Float = 0.15f,
    val deadzoneR: Float = 0.15f,
    val threshold: Float = 0.5f,
) {
    companion object {
        /** A standard Android gamepad. */
        @JvmField
        val DEFAULT = ControllerProfile(mapOf(
            PadButton.A to listOf(KeyBinding(KeyEvent.KEYCODE_BUTTON_A)),
            PadButton.B to listOf(KeyBinding(KeyEvent.KEYCODE_BUTTON_B)),
            PadButton.X to listOf(KeyBinding(KeyEvent.KEYCODE_BUTTON_X)),
            PadButton.Y to listOf(KeyBinding(KeyEvent.KEYCODE_BUTTON_Y)),
            PadButton.BLACK to listOf(KeyBinding(KeyEvent.KEYCODE_BUTTON_R1)),
            PadButton.WHITE to listOf(KeyBinding(KeyEvent.KEYCODE_BUTTON_L1)),
            PadButton.LEFT_TRIGGER to listOf(AxisBinding(MotionEvent.AXIS_LTRIGGER, 1), AxisBinding(MotionEvent.AXIS_BRAKE, 1), KeyBinding(KeyEvent.KEYCODE_BUTTON_L2)),
            PadButton.RIGHT_TRIGGER to listOf(AxisBinding(MotionEvent.AXIS_RTRIGGER, 1), AxisBinding(MotionEvent.AXIS_GAS, 1), KeyBinding(KeyEvent.KEYCODE_BUTTON_R2)),
            PadButton.DPAD_UP to listOf(KeyBinding(KeyEvent.KEYCODE_DPAD_UP), AxisBinding(MotionEvent.AXIS_HAT_Y, -1)),
            PadButton.DPAD_DOWN to listOf(KeyBinding(KeyEvent.KEYCODE_DPAD_DOWN), AxisBinding(MotionEvent.AXIS_HAT_Y, 1)),
            PadButton.DPAD_LEFT to listOf(KeyBinding(KeyEvent.KEYCODE_DPAD_LEFT), AxisBinding(MotionEvent.AXIS_HAT_X, -1)),
            PadButton.DPAD_RIGHT to listOf(KeyBinding(KeyEvent.KEYCODE_DPAD_RIGHT), AxisBinding(MotionEvent.AXIS_HAT_X, 1)),
            PadButton.START to listOf(KeyBinding(KeyEvent.KEYCODE_BUTTON_START)),
            PadButton.BACK to listOf(KeyBinding(KeyEvent.KEYCODE_BUTTON_SELECT)),
            PadButton.LEFT_THUMB to listOf(KeyBinding(KeyEvent.KEYCODE_BUTTON_THUMBL)),
            PadButton.RIGHT_THUMB to listOf(KeyBinding(KeyEvent.KEYCODE_BUTTON_THUMBR)),
            PadButton.LEFT_STICK_LEFT to listOf(AxisBinding(MotionEvent.AXIS_X, -1)),
            PadButton.LEFT_STICK_RIGHT to listOf(AxisBinding(MotionEvent.AXIS_X, 1)),
            PadButton.LEFT_STICK_UP to listOf(AxisBinding(MotionEvent.AXIS_Y, -1)),
            PadButton.LEFT_STICK_DOWN to listOf(AxisBinding(MotionEvent.AXIS_Y, 1)),
            PadButton.RIGHT_STICK_LEFT to listOf(AxisBinding(MotionEvent.AXIS_Z, -1)),
            PadButton.RIGHT_STICK_RIGHT to listOf(AxisBinding(MotionEvent.AXIS_Z, 1)),
            PadButton.RIGHT_STICK_UP to listOf(AxisBinding(MotionEvent.AXIS_RZ, -1)),
            PadButton.RIGHT_STICK_DOWN to listOf(AxisBinding(MotionEvent.AXIS_RZ, 1)),
        ))

        /** Reads a profile as controllers.json writes it; unknown inputs and bindings are skipped. */
        fun fromJson(json: JSONObject): ControllerProfile {
            val bindings = LinkedHashMap<PadButton, List<Binding>>()
            // A missing or non-object "bind" gives an empty map, so every button then reads as
            // unpressed.
            val bind = json.optJSONObject("bind") ?: JSONObject()
            for (name in bind.keys()) {
                // Names must equal an enum name exactly, case included; any other key skips that
                // entry.
                val button = PadButton.entries.firstOrNull { it.name == name } ?: continue
                val list = bind.optJSONArray(name) ?: continue
                // Entries that fail to parse are dropped, so a list holding only bad entries still
                // stores an empty list for that button.
                bindings[button] = (0 until list.length()).mapNotNull { parseBinding(list.optString(it)) }
            }
            // optDouble also falls back when a value can't be read as a number.
            return ControllerProfile(bindings, json.optDouble("deadzoneL", 0.15).toFloat(),
                json.optDouble("deadzoneR", 0.15).toFloat(), json.optDouble("threshold", 0.5).toFloat())
        }

        /**
         * "<n>k" is a key code, e.g. "96k" gives KeyBinding(96). "a+<n>" or "a-<n>" is an axis
         * with direction 1 or -1, e.g. "a-15" gives AxisBinding(15, -1). The "k" test comes first,
         * so "a+5k" yields null, as do a bare "a" and non-integers.
         */
        private fun parseBinding(text: String): Binding? = when {
            text.endsWith("k") -> text.dropLast(1).toIntOrNull()?.let { KeyBinding(it) }
            text.startsWith("a+") || text.startsWith("a-") ->
                text.substring(2).toIntOrNull()?.let { AxisBinding(it, if (text[1] == '-') -1 else 1) }
            else -> null
        }
    }
}
