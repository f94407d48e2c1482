/*
 * Tests whether a touch point may begin the swipe-up gesture. The check is made against the
 * emulator activity's current root view size, measured when invoke is called, so it follows
 * rotation and resizing.
 */
package Ali.Xanite;

import android.view.View;

import kotlin.jvm.functions.Function2;

/**
 * Where a swipe up may start on the emulator screen: the bottom fifth of its root view, in the
 * middle third across, where the pad has no sticks or face buttons.
 */
public final class SwipeStartZone implements Function2<Float, Float, Boolean> {
    public final XeniaEmulatorActivity activity;
    public final int mode;

    public SwipeStartZone(XeniaEmulatorActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public Boolean invoke(Float x, Float y) {
        // Before rootLayout is set, the window's decor view supplies the size instead.
        View root = activity.rootLayout != null ? activity.rootLayout : activity.getWindow().getDecorView();
        int width = root.getWidth();
        // For a 1200×800 root, a point qualifies when y ≥ 640 and 400 ≤ x ≤ 800. Both edges are
        // inclusive.
        return y >= root.getHeight() * 0.8f && x >= width / 3f && x <= width * 2f / 3f;
    }
}
