/*
 * Pairs a ScreenMode with the string resource of its label; SettingsActivity builds its aspect
 * ratio dropdown from a list of these.
 */
package Ali.Xanite;

/**
 * One entry of the settings screen's aspect ratio dropdown: the stored value and its label.
 */
public final class ModeOption {
    public final ScreenMode value;
    public final int labelRes;

    public ModeOption(ScreenMode value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }
}
