package Ali.Xanite;

import android.app.Activity;
import android.view.View;
import kotlin.jvm.functions.Function0;

// Supplies a size on demand: mode 0 asks MainActivity, otherwise it is 14% of the emulator's
// root view height, never less than eight times the given scale.
public final class DeferredSizeSupplier implements Function0 {
    public final int mode;
    public final Activity activity;
    public final float scale;

    public DeferredSizeSupplier(Activity activity, float scale, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.scale = scale;
    }

    /**
     * Mode 0 needs a MainActivity, and any other mode needs a XeniaEmulatorActivity. Example: with
     * height 1000 and scale 3, the result is max(140, 24) = 140.
     */
    @Override
    public final Object invoke() {
        int mode = this.mode;
        float scale = this.scale;
        Activity activity = this.activity;
        return switch (mode) {
            case 0 -> MainActivity.computeSize((MainActivity) activity, scale);
            default -> {
                View root = ((XeniaEmulatorActivity) activity).rootLayout;
                if (root == null) {
                    root = ((XeniaEmulatorActivity) activity).getWindow().getDecorView();
                }
                // Before layout the height is 0; it counts as 1, so scale * 8 decides the result.
                int windowHeight = Math.max(root.getHeight(), 1);
                yield Math.max(windowHeight * 0.14f, scale * 8f);
            }
        };
    }
}
