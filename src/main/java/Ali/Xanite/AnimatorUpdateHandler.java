package Ali.Xanite;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * `kind` picks the branch and how `target` is cast. The second constructor always sets kind 3.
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
        switch (kind) {
            case 0:
                ChamferedPanelView panelView = (ChamferedPanelView) target;
                int panelInit = ChamferedPanelView.CLASS_INIT;
                g4.h_2.e(panelView, "this$0");
                g4.h_2.e(valueAnimator, "a");
                // Stores the animated fraction in the view and redraws it, once per frame.
                panelView.animationProgress = valueAnimator.getAnimatedFraction();
                panelView.invalidate();
                return;
            case 1:
                GlowingCircleView glowView = (GlowingCircleView) target;
                int glowInit = GlowingCircleView.CLASS_INIT;
                g4.h_2.e(glowView, "this$0");
                g4.h_2.e(valueAnimator, "a");
                glowView.animationProgress = valueAnimator.getAnimatedFraction();
                glowView.invalidate();
                return;
            case 2:
                o3.p_2 holder = (o3.k_2) target;
                // The animator must produce Float values, or this cast throws.
                float alpha = (Float) valueAnimator.getAnimatedValue();
                holder.d.setAlpha(alpha);
                return;
            case 3:
                ((View) ((h.l0_2) ((a2.b_2) target).b).f.getParent()).invalidate();
                return;
            default:
                y2.c_2 fadeTarget = (y2.c_2) target;
                float floatValue = (Float) valueAnimator.getAnimatedValue();
                // The 0–1 value is scaled to an int alpha of 0–255, with truncation: 0.5 becomes
                // 127.
                fadeTarget.j.setAlpha((int) (floatValue * 255.0f));
                fadeTarget.x = floatValue;
                return;
        }
    }

    public AnimatorUpdateHandler(a2.b_2 target, View view) {
        this.kind = 3;
        this.target = target;
    }
}
