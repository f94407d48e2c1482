/*
 * A plain mutable holder that PadState.writeTo overwrites completely on each call.
 */
package config

/** One pad's state for the core: digital button bits, eight analog buttons (0..255) and the sticks. */
class PadOutput {
    @JvmField var buttons = 0
    @JvmField val analog = IntArray(8)
    @JvmField var leftX = 0
    @JvmField var leftY = 0
    @JvmField var rightX = 0
    @JvmField var rightY = 0
}
