package Ali.Xanite;

/**
 * One entry of the settings screen's AV pack dropdown: the stored value and its label.
 */
public final class ToggleOption {
    public final String value;
    public final int labelRes;

    public ToggleOption(String value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }
}
