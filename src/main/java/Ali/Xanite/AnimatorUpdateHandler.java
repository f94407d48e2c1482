/*
 * Copies a ValueAnimator's current fraction into a custom view's animationProgress and invalidates
 * the view, so it redraws with that progress on every frame. Kind 0 targets ChamferedPanelView and
 * kind 1 targets GlowingCircleView.
 */
package Ali.Xanite;

import android.animation.ValueAnimator;

/**
 * `kind` picks the branch and how `target` is cast.
 */
public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimatorUpdateHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int kind = this.kind;
        Object target = this.target;
        // A kind other than 0 or 1 matches no case, so the update does nothing.
        switch (kind) {
            case 0:
                ChamferedPanelView panelView = (ChamferedPanelView) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(panelView, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(valueAnimator, "a");
                // getAnimatedFraction is the interpolated fraction, normally 0 to 1, though some
                // interpolators overshoot that range.
                panelView.animationProgress = valueAnimator.getAnimatedFraction();
                panelView.invalidate();
                return;
            case 1:
                GlowingCircleView glowView = (GlowingCircleView) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(glowView, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(valueAnimator, "a");
                glowView.animationProgress = valueAnimator.getAnimatedFraction();
                glowView.invalidate();
                return;
        }
    }
}
