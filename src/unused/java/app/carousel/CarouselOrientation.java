/*
 * Pairs a CarouselLayoutManager with a mode and an orientation value derived from it; the carousel
 * drawing code reads the mode.
 */
package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselOrientation {
    public CarouselLayoutManager layoutManager;
    public final int orientation;
    public int mode;

    /**
     * Leaves layoutManager null and mode 0, so getPadding returns 0 without touching the manager.
     */
    public CarouselOrientation(int orientation) {
        this.orientation = orientation;
    }

    public final int getPadding() {
        switch (mode) {
            case 0:
                return 0;
            default:
                CarouselLayoutManager carouselLayoutManager = this.layoutManager;
                if (carouselLayoutManager.G0()) {
                    return carouselLayoutManager.n;
                }
                return 0;
        }
    }

    public CarouselOrientation(CarouselLayoutManager carouselLayoutManager, int mode) {
        // Mode 1 maps to orientation 0; mode 0 or any other value maps to 1.
        this(mode == 1 ? 0 : 1);
        this.mode = mode;
        this.layoutManager = carouselLayoutManager;
    }
}
