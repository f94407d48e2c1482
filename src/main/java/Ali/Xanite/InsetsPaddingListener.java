/*
 * Recomputes padding from the stored base on every pass, so repeated inset dispatches never stack
 * on each other.
 */
package Ali.Xanite;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Pads a view by the system bars' insets on top of the padding it had from its layout. */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetsPaddingListener(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // For example, a base top of 8 px with a 24 px status bar gives 32, and a later pass with
        // no bar gives 8 again.
        view.setPadding(this.left + bars.left, this.top + bars.top, this.right + bars.right, this.bottom + bars.bottom);
        // The insets are returned unconsumed, so child views can still receive them.
        return insets;
    }
}
