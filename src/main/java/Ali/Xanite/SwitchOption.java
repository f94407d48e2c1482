package Ali.Xanite;

/**
 * One entry of the settings screen's console language dropdown: the stored value and its label.
 */
public final class SwitchOption {
    public final String value;
    public final int labelRes;

    public SwitchOption(String value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }
}
