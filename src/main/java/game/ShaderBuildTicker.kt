/*
 * Polls every 250 ms until the activity is destroyed. A build counts only when the core returns at
 * least two numbers and the first is below the second. For example, [40, 100] 12 s after start
 * shows 40 of 100 and 12 seconds. Otherwise a visible line is hidden once a second has passed
 * since lastShown. That holder comes from the caller, so the time carries across posts.
 */
package game

import Ali.Xanite.green.R
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.renrivio.haku_x.NativeCoreActivity
import kotlin.jvm.internal.Ref

/**
 * Shows the shader-build line while the core builds shaders ("built/total" and the seconds since
 * the screen started) and hides it a second after the build ends. lastShown holds when the line
 * last showed a build.
 */
class ShaderBuildTicker(
    private val activity: NativeCoreActivity,
    private val lastShown: Ref.LongRef,
    private val line: TextView,
    private val start: Long,
) : Runnable {
    override fun run() {
        if (activity.isDestroyed) return
        val now = SystemClock.uptimeMillis()
        val build = NativeCoreActivity.nativeGetShaderBuild()
        if (build != null && build.size >= 2 && build[0] < build[1]) {
            line.text = activity.getString(R.string.shader_build, build[0], build[1], (now - start) / 1000)
            line.visibility = View.VISIBLE
            lastShown.element = now
        } else if (line.visibility == View.VISIBLE && now - lastShown.element >= LINGER_MS) {
            line.visibility = View.GONE
        }
        activity.fpsHandler.postDelayed(this, POLL_MS)
    }

    private companion object {
        const val POLL_MS = 250L
        const val LINGER_MS = 1000L
    }
}
