/*
 * Titled group of settings, compared and hashed by its title and list contents, with predefined
 * empty category constants.
 */
package app.settings;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsCategory {
    public final String title;
    /**
     * Raw List, stored without copying; the constants below hold Collections.emptyList(), which is
     * immutable, so adding to their settings throws UnsupportedOperationException.
     */
    public final List settings;

    // The tabs of the settings list; SettingsListBuilder.CATEGORIES names each tab's config sections.
    public static final SettingsCategory VIDEO = new SettingsCategory("Video", Collections.emptyList());
    public static final SettingsCategory AUDIO = new SettingsCategory("Audio", Collections.emptyList());
    public static final SettingsCategory SYSTEM = new SettingsCategory("System", Collections.emptyList());
    public static final SettingsCategory RENDERING = new SettingsCategory("Rendering", Collections.emptyList());
    public static final SettingsCategory INPUT = new SettingsCategory("Input", Collections.emptyList());
    public static final SettingsCategory MAINTENANCE = new SettingsCategory("Maintenance", Collections.emptyList());

    /**
     * hashCode dereferences both arguments, so neither may be null if the category is hashed.
     */
    public SettingsCategory(String title, List settings) {
        this.title = title;
        this.settings = settings;
    }

    /**
     * List equality is element-wise, so a new category titled Video with any empty list equals
     * VIDEO.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SettingsCategory)) {
            return false;
        }
        SettingsCategory settingsCategory = (SettingsCategory) obj;
        if (!Intrinsics.areEqual(this.title, settingsCategory.title)) {
            return false;
        }
        return Intrinsics.areEqual(this.settings, settingsCategory.settings);
    }

    public final int hashCode() {
        // Example: a title hash of 7 with an empty list, whose hash is 1, gives 1 + 7*31 = 218.
        return this.settings.hashCode() + (this.title.hashCode() * 31);
    }

    public final String toString() {
        return "SettingsCategory(title=" + this.title + ", settings=" + this.settings + ")";
    }
}
