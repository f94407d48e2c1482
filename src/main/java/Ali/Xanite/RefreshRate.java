/*
 * Three refresh-rate choices; HZ_60 and HZ_50 carry single bits, 1<<22 and 1<<23.
 */
package Ali.Xanite;

public enum RefreshRate {
    DEFAULT(0),
    HZ_60(4194304),
    HZ_50(8388608);

    public static final Xbox360Library Companion = new Xbox360Library();
    public final int refreshRate;

    RefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }
}
