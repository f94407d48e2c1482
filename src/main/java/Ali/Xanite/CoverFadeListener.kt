/*
 * Fades a bitmap drawable by copying each animation frame's value into its alpha.
 */
package Ali.Xanite

import android.animation.ValueAnimator
import android.graphics.drawable.BitmapDrawable

class CoverFadeListener(val cover: BitmapDrawable, val mode: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        if (mode == 0) {
            // The cast needs an int-valued animator, such as ValueAnimator.ofInt(0, 255); float
            // values would throw ClassCastException.
            cover.alpha = animator.animatedValue as Int
        } else {
            cover.alpha = animator.animatedValue as Int
        }
    }
}
