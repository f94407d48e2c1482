/*
 * Runs an intro sequence once, on the first pre-draw after registration. The cover drawable fades
 * from 255 to 0 over 340 ms, imageView reaches full alpha and scale after a 170 ms delay and then
 * runs a DispatchRunnable with the IntroListener, cards slide in one after another, and labels
 * fade in. All timings count from this pre-draw, so the delays alone set the order.
 */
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

public final class IntroAnimationPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final List cardViews;
    public final BitmapDrawable drawable;
    public final List labelViews;
    public final IntroListener listener;
    public final Bitmap bitmap;
    public final ImageView imageView;
    public final View view;

    public IntroAnimationPreDrawListener(View view, BitmapDrawable drawable, Bitmap bitmap, ImageView imageView, List cardViews, List labelViews, IntroListener listener) {
        this.view = view;
        this.drawable = drawable;
        this.bitmap = bitmap;
        this.imageView = imageView;
        this.cardViews = cardViews;
        this.labelViews = labelViews;
        this.listener = listener;
    }

    @Override
    public final boolean onPreDraw() {
        // Unregistered first so the animations start only once rather than on every frame.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        ValueAnimator coverFade = ValueAnimator.ofInt(255, 0);
        coverFade.setDuration(340L);
        coverFade.setInterpolator(new AccelerateDecelerateInterpolator());
        coverFade.addUpdateListener(new CoverFadeListener(this.drawable, 1));
        coverFade.addListener(new BitmapOverlayCleanupListener(view, this.drawable, this.bitmap, 1));
        coverFade.start();
        // This ends at 170 + 560 = 730 ms; the DispatchRunnable built with mode 10 is the
        // withEndAction, so it runs only when the animation ends normally.
        imageView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setStartDelay(170L).setDuration(560L).setInterpolator(new DecelerateInterpolator(1.6f)).withEndAction(new DispatchRunnable(10, imageView, this.listener)).start();
        int index = 0;
        // Card i waits 260 + 60*i ms, so the third card (index 2) starts at 380 ms and ends at 720
        // ms; every element must be a View or the cast throws.
        for (Object card : this.cardViews) {
            int next = index + 1;
            // index can be negative only after int overflow.
            if (index < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
            ((View) card).animate().alpha(1.0f).translationX(0.0f).setStartDelay((index * 60L) + 260L).setDuration(340L).setInterpolator(new DecelerateInterpolator(1.4f)).start();
            index = next;
        }
        // Labels all start together at 480 ms and finish at 760 ms, however many cards there are.
        Iterator labels = this.labelViews.iterator();
        while (labels.hasNext()) {
            ((View) labels.next()).animate().alpha(1.0f).setStartDelay(480L).setDuration(280L).start();
        }
        return true;
    }
}
