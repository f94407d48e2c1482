package Ali.Xanite;

import kotlin.jvm.functions.Function0;

// Supplies a float on demand: mode 0 lets MainActivity convert it, otherwise it is returned unchanged.
public final class ScaledValueSupplier implements Function0 {
    public final int mode;
    public final float value;

    public ScaledValueSupplier(int mode, float value) {
        this.mode = mode;
        this.value = value;
    }

    /**
     * Mode 0 passes the value through MainActivity.scaleValue. Any other mode returns it boxed as
     * a Float.
     */
    @Override
    public final Object invoke() {
        return switch (mode) {
            case 0 -> MainActivity.scaleValue(value);
            default -> value;
        };
    }
}
