/*
 * Removes a temporary bitmap drawable from a view's overlay once an animation ends, then recycles
 * that bitmap. The mode given at construction decides whether the shared FileUtils transition
 * flags are also reset.
 */
package Ali.Xanite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public final class BitmapOverlayCleanupListener extends AnimatorListenerAdapter {
    public final int mode;

    public final View view;
    public final BitmapDrawable overlayDrawable;
    public final Bitmap bitmap;

    public BitmapOverlayCleanupListener(View view, BitmapDrawable overlayDrawable, Bitmap bitmap, int mode) {
        super();
        this.mode = mode;
        this.view = view;
        this.overlayDrawable = overlayDrawable;
        this.bitmap = bitmap;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (mode) {
            // Only mode 0 clears both transitionPending and slowTransition. Every other mode value
            // does the same overlay cleanup but leaves those flags unchanged.
            case 0:
                view.getOverlay().remove(overlayDrawable);
                // The drawable is removed from the overlay before its bitmap is recycled, so the
                // overlay is not left holding a recycled bitmap.
                bitmap.recycle();
                FileUtils.transitionPending = FileUtils.slowTransition = false;
                break;
            default:
                view.getOverlay().remove(overlayDrawable);
                bitmap.recycle();
                break;
        }
    }
}
