package Ali.Xanite;

/**
 * One entry of the settings screen's refresh rate dropdown: the stored value and its label.
 */
public final class ValueOption {
    public final RefreshRate value;
    public final int labelRes;

    public ValueOption(RefreshRate value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }
}
