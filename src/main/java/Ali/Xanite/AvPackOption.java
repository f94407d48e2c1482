package Ali.Xanite;

/**
 * One entry of the settings screen's AV pack dropdown: the stored value and its label.
 */
public final class AvPackOption {
    public final String value;
    public final int labelRes;

    public AvPackOption(String value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }
}
