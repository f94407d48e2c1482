/*
 * Paces overlay draws against the core's frame time. For example, with a 16 ms frame time a draw
 * at 1000 ms allows the next at 1016 ms or later. lastDraw starts at 0, so the first check passes.
 */
package game

import android.os.SystemClock

/**
 * Keeps the on-screen controls from competing with the core for the GPU: the overlay may draw
 * again once the core's last frame time has passed since its previous draw, and each draw tells
 * the core to leave the GPU a gap.
 */
class OverlayPacer(private val gpuBusyMs: () -> Int, private val gpuGap: () -> Unit) {
    @Volatile
    private var lastDraw = 0L

    fun mayDraw(): Boolean = SystemClock.uptimeMillis() - lastDraw >= gpuBusyMs()

    fun onDraw() {
        lastDraw = SystemClock.uptimeMillis()
        gpuGap()
    }
}
