/*
 * Turns overlay touch callbacks into full pad snapshots. Every press, release or stick move
 * updates the one bitmask or axis array and then resends all of it, so the core always receives
 * the whole state rather than changes.
 */
package game

import Ali.Xanite.GamepadButton
import Ali.Xanite.HorizontalSide
import Ali.Xanite.TouchListener
import com.renrivio.haku_x.NativeCoreActivity

/**
 * Sends the on-screen controls to the core as pad 0's overlay: the digital buttons in bits 0..7
 * (up, down, left, right, start, back, left and right thumb), the analog buttons A, B, X, Y,
 * black and white as bits 8..13, the sticks (up positive) and the triggers as 0..1.
 */
class OverlayPadSender : TouchListener {
    private var buttons = 0
    /**
     * Slots: left x, left y, right x, right y, left trigger, right trigger.
     */
    private val axes = FloatArray(6)

    override fun onButtonPressed(button: GamepadButton) = set(button, true)

    override fun onButtonReleased(button: GamepadButton) = set(button, false)

    override fun onStickMoved(horizontalSide: HorizontalSide, x: Float, y: Float) {
        val at = if (horizontalSide == HorizontalSide.LEFT) 0 else 2
        axes[at] = x
        // For example, a stick at y = -1 sends 1.
        axes[at + 1] = -y
        send()
    }

    private fun set(button: GamepadButton, down: Boolean) {
        when (button) {
            // Triggers are all or nothing: a press sends 1 and a release sends 0.
            GamepadButton.LT -> axes[4] = if (down) 1f else 0f
            GamepadButton.RT -> axes[5] = if (down) 1f else 0f
            else -> {
                // A button with no bit returns here, before send, so nothing is sent.
                val bit = BITS[button] ?: return
                // For example, CROSS down with buttons at 1 gives 257; releasing it clears 256 and
                // leaves 1.
                buttons = if (down) buttons or bit else buttons and bit.inv()
            }
        }
        send()
    }

    private fun send() =
        NativeCoreActivity.nativeSetOverlayPad(0, buttons, axes[0], axes[1], axes[2], axes[3], axes[4], axes[5])

    private companion object {
        val BITS = mapOf(
            GamepadButton.DPAD_UP to 1, GamepadButton.DPAD_DOWN to 2, GamepadButton.DPAD_LEFT to 4,
            GamepadButton.DPAD_RIGHT to 8, GamepadButton.START to 16, GamepadButton.SELECT to 32,
            GamepadButton.L3 to 64, GamepadButton.R3 to 128, GamepadButton.CROSS to 256,
            GamepadButton.CIRCLE to 512, GamepadButton.SQUARE to 1024, GamepadButton.TRIANGLE to 2048,
            GamepadButton.BLACK to 4096, GamepadButton.WHITE to 8192,
        )
    }
}
