package Ali.Xanite;

public enum ScreenMode {
    /**
     * NORMAL is zero; the other two are single bits, 1 << 16 and 1 << 20.
     */
    NORMAL(0),
    WIDESCREEN(65536),
    LETTERBOX(1048576);

    public static final Xbox360Library lookup = new Xbox360Library();
    public final int value;

    ScreenMode(int i) {
        this.value = i;
    }
}
