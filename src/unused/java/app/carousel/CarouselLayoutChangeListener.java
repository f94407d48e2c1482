/*
 * Layout-change listener that schedules work for a CarouselLayoutManager only when the observed
 * view's size changes.
 */
package app.carousel;

import Ali.Xanite.DispatchRunnable2;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselLayoutChangeListener implements View.OnLayoutChangeListener {

    public final CarouselLayoutManager layoutManager;

    public CarouselLayoutChangeListener(CarouselLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Sizes come from the edge coordinates, so a 100 by 50 view moved to a new position still
        // measures 100 by 50 and is ignored.
        int width = right - left;
        int height = bottom - top;
        // Only react when the size actually changed
        if (width == oldRight - oldLeft && height == oldBottom - oldTop) {
            return;
        }
        // post defers the DispatchRunnable2 to the view's message queue instead of running it
        // inside the layout pass.
        view.post(new DispatchRunnable2(15, layoutManager));
    }
}
