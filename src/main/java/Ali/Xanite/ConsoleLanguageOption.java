package Ali.Xanite;

/**
 * One entry of the settings screen's console language dropdown: the stored value and its label.
 */
public final class ConsoleLanguageOption {
    public final String value;
    public final int labelRes;

    public ConsoleLanguageOption(String value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }
}
