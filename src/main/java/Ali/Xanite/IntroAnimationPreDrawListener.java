package Ali.Xanite;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.List;

/**
 * Runs the intro sequence on the first draw: cover fade, image reveal, staggered cards, then
 * labels.
 */
public final class IntroAnimationPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final List cardViews;
    public final BitmapDrawable drawable;
    public final List labelViews;
    public final IntroListener listener;
    public final Bitmap bitmap;
    public final ImageView imageView;
    public final View view;

    public IntroAnimationPreDrawListener(View view, BitmapDrawable bitmapDrawable, Bitmap bitmap, ImageView imageView, List list, List list2, IntroListener listener) {
        this.view = view;
        this.drawable = bitmapDrawable;
        this.bitmap = bitmap;
        this.imageView = imageView;
        this.cardViews = list;
        this.labelViews = list2;
        this.listener = listener;
    }

    @Override
    public final boolean onPreDraw() {
        View view = this.view;
        // Removed first so the sequence starts once, not on every frame.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        // Cover alpha goes from 255 to 0 over 340 ms.
        ValueAnimator valueAnimatorOfInt = ValueAnimator.ofInt(255, 0);
        valueAnimatorOfInt.setDuration(340L);
        valueAnimatorOfInt.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimatorOfInt.addUpdateListener(new CoverFadeListener(this.drawable, 1));
        valueAnimatorOfInt.addListener(new BitmapOverlayCleanupListener(view, this.drawable, this.bitmap, 1));
        valueAnimatorOfInt.start();
        ImageView imageView = this.imageView;
        // Image starts at 170 ms and ends at 730 ms. The listener is dispatched only when this
        // animation ends.
        imageView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setStartDelay(170L).setDuration(560L).setInterpolator(new DecelerateInterpolator(1.6f)).withEndAction(new DispatchRunnable(10, imageView, this.listener)).start();
        int i = 0;
        // Cards stagger 60 ms apart from 260 ms: card 0 starts at 260, card 3 at 440, each lasting
        // 340 ms.
        for (Object obj : this.cardViews) {
            int i2 = i + 1;
            // i can be negative only after int overflow.
            if (i < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
            ((View) obj).animate().alpha(1.0f).translationX(0.0f).setStartDelay((i * 60L) + 260L).setDuration(340L).setInterpolator(new DecelerateInterpolator(1.4f)).start();
            i = i2;
        }
        // All labels start together at 480 ms and finish at 760 ms.
        Iterator it = this.labelViews.iterator();
        while (it.hasNext()) {
            ((View) it.next()).animate().alpha(1.0f).setStartDelay(480L).setDuration(280L).start();
        }
        return true;
    }
}
