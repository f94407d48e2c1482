/*
 * Runs on the activity's handler and stops reposting once both lines are off, so turning one on
 * again needs a fresh post.
 */
package game

import android.view.View
import com.renrivio.haku_x.NativeCoreActivity
import java.util.Locale

/** Updates the FPS line (and the hitch line when on) every half second while either shows. */
class FpsTicker(private val activity: NativeCoreActivity) : Runnable {
    override fun run() {
        // Only the first frame statistic is shown, rounded to a whole number.
        if (activity.fpsOn) NativeCoreActivity.nativeGetFrameStats()?.let { stats ->
            activity.fpsView?.text = String.format(Locale.ROOT, "FPS: %.0f", stats[0])
        }
        if (activity.hitchesOn) activity.hitchView?.let { line ->
            val hitches = NativeCoreActivity.nativeGetHleHitches()
            line.text = hitches
            // A null from the core hides the hitch line; any text shows it.
            line.visibility = if (hitches == null) View.GONE else View.VISIBLE
        }
        if (activity.fpsOn || activity.hitchesOn) activity.fpsHandler.postDelayed(this, INTERVAL_MS)
    }

    private companion object {
        const val INTERVAL_MS = 500L
    }
}
