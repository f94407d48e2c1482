/*
 * Applies a ValueAnimator frame to a view, with kind choosing what is done. Kind 2 copies the
 * animated Float into a view's alpha. Kind 3 invalidates the parent of a view reached through
 * target. Every other kind scales the Float to an int alpha and also keeps the raw float.
 */
package Ali.Xanite;

// Library animator callbacks that the app's build had merged into AnimatorUpdateHandler (kinds 2,
// 3 and the default: Material and AppCompat internals that no app code constructs). Kept
// verbatim, out of the build; the app uses kinds 0 and 1 only.
final class AnimatorUpdateHandlerLibraryKinds {
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (kind) {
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
        // This constructor always selects kind 3, the case that casts target to a2.b_2.
        this.kind = 3;
        this.target = target;
    }
}
