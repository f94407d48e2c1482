/*
 * Pairs a RefreshRate with the string resource of its label; SettingsActivity lists three of these
 * in its refresh rate dropdown.
 */
package Ali.Xanite;

/**
 * One entry of the settings screen's refresh rate dropdown: the stored value and its label.
 */
public final class RefreshRateOption {
    public final RefreshRate value;
    public final int labelRes;

    public RefreshRateOption(RefreshRate value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }
}
