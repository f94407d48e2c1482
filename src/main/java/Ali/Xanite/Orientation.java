package Ali.Xanite;

public enum Orientation {
    FOLLOW_DEVICE("follow_device", 11),
    LANDSCAPE("landscape", 0),
    REVERSE_LANDSCAPE("reverse_landscape", 8);

    public final String key;
    /**
     * Not the ordinal: FOLLOW_DEVICE has ordinal 0 but value 11, so read value.
     */
    public final int value;
    public static final Xbox360Library companion = new Xbox360Library();

    Orientation(String str, int i2) {
        this.key = str;
        this.value = i2;
    }
}
