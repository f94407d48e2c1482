/*
 * Item decoration that draws one line per keyline entry along an edge of a RecyclerView whose
 * layout manager is a CarouselLayoutManager. Each pass reads the stroke width from a dimension
 * resource. Through the manager's CarouselOrientation q, it picks where each line starts and ends,
 * and the mode switches choose between a zero offset and values read from the manager.
 */
package app.carousel;

import Ali.Xanite.green.R;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import s1.g0;

public final class CarouselDebugDecoration extends g0 {
    /**
     * Shared across draw passes; b sets its width and color again each time, so the constructor
     * values last only until the first pass.
     */
    public final Paint paint = new Paint();
    public final List keylines = Collections.unmodifiableList(new ArrayList<>());

    public CarouselDebugDecoration() {
        this.paint.setStrokeWidth(5.0F);
        this.paint.setColor(-65281);
    }

    @Override
    public final void b(Canvas canvas, RecyclerView recyclerView) {
        // getDimension returns pixels, so the width follows the display density.
        float dimension = recyclerView.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width);
        this.paint.setStrokeWidth(dimension);
        for (Keyline keyline : (List<Keyline>) keylines) {
            keyline.getClass();
            this.paint.setColor(j0.a_2.b(-65281, 0.0F, -16776961));

            // The cast assumes the RecyclerView uses a CarouselLayoutManager; any other layout
            // manager makes these casts throw ClassCastException.
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).F0()) {
                CarouselOrientation carouselOrientation = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q;
                int top;
                switch (carouselOrientation.mode) {
                    case 0:
                        top = 0;
                        break;
                    default:
                        top = carouselOrientation.layoutManager.F();
                        break;
                }
                float f2 = top;
                CarouselOrientation carouselOrientation2 = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q;
                int bottom;
                switch (carouselOrientation2.mode) {
                    case 0:
                        bottom = carouselOrientation2.layoutManager.o;
                        break;
                    default:
                        bottom = carouselOrientation2.layoutManager.o - carouselOrientation2.layoutManager.C();
                        break;
                }
                // Vertical line at x = 0: in mode 0 it spans from 0 to o, otherwise from F() down
                // to o minus C().
                canvas.drawLine(0.0f, f2, 0.0f, bottom, this.paint);
            } else {
                CarouselOrientation carouselOrientation3 = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q;
                int left;
                switch (carouselOrientation3.mode) {
                    case 0:
                        left = carouselOrientation3.layoutManager.D();
                        break;
                    default:
                        left = 0;
                        break;
                }
                float f3 = left;
                CarouselOrientation carouselOrientation4 = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q;
                int right;
                switch (carouselOrientation4.mode) {
                    case 0:
                        right = carouselOrientation4.layoutManager.n - carouselOrientation4.layoutManager.E();
                        break;
                    default:
                        right = carouselOrientation4.layoutManager.n;
                        break;
                }
                // Horizontal line at y = 0: in mode 0 it spans from D() to n minus E(), otherwise
                // from 0 to n.
                canvas.drawLine(f3, 0.0f, right, 0.0f, this.paint);
            }
        }
    }
}
