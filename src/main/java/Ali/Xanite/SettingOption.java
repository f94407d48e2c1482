/*
 * An immutable value/label pair. toString returns the label because ArrayAdapter shows each item's
 * toString, which is how PerGameSettingsActivity's dropdowns display these.
 */
package Ali.Xanite;

/** One choice of a per-game dropdown: the stored value ("" = the global setting) and its label. */
public final class SettingOption {
    public final String value;
    public final String label;

    public SettingOption(String value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
