/*
 * One-shot pre-draw hook. Just before the view's next frame it unregisters itself and starts a
 * ValueAnimator counting 255 down to 0 over the given duration. Each value goes to
 * CoverFadeListener, and BitmapOverlayCleanupListener handles the animator's lifecycle; both are
 * built with mode 0.
 */
package Ali.Xanite;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

public final class FadeOutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final Bitmap bitmap;
    public final long duration;
    public final BitmapDrawable drawable;
    public final View view;

    public FadeOutPreDrawListener(View view, long duration, BitmapDrawable drawable, Bitmap bitmap) {
        this.view = view;
        this.duration = duration;
        this.drawable = drawable;
        this.bitmap = bitmap;
    }

    @Override
    public final boolean onPreDraw() {
        View view = this.view;
        // Removed first because onPreDraw fires on every frame while registered; leaving it would
        // start a new fade each frame.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        ValueAnimator fade = ValueAnimator.ofInt(255, 0);
        fade.setDuration(this.duration);
        fade.setInterpolator(new AccelerateDecelerateInterpolator());
        fade.addUpdateListener(new CoverFadeListener(this.drawable, 0));
        fade.addListener(new BitmapOverlayCleanupListener(view, this.drawable, this.bitmap, 0));
        fade.start();
        return true;
    }
}
