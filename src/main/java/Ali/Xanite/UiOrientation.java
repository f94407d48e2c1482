package Ali.Xanite;

/**
 * Each constant pairs the string stored in config with an integer orientation code.
 */
public enum UiOrientation {
    FOLLOW_DEVICE("follow_device", 10),
    PORTRAIT("portrait", 1),
    REVERSE_PORTRAIT("reverse_portrait", 9),
    LANDSCAPE("landscape", 0),
    REVERSE_LANDSCAPE("reverse_landscape", 8);

    public final String prefValue;
    public final int orientationCode;

    /**
     * The companion is created once when the enum class is initialized.
     */
    public static final Xbox360Library Companion = new Xbox360Library();

    UiOrientation(String prefValue, int orientationCode) {
        this.prefValue = prefValue;
        this.orientationCode = orientationCode;
    }
}
