package app.settings;

import java.util.List;

import g4.Intrinsics;

/**
 * Titled group of settings whose equality depends on both the title and the list contents.
 */
public final class SettingsCategory {
    public final String title;
    public final List settings;

    public SettingsCategory(String title, List settings) {
        this.title = title;
        this.settings = settings;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SettingsCategory)) {
            return false;
        }
        SettingsCategory settingsCategory = (SettingsCategory) obj;
        if (!Intrinsics.a(this.title, settingsCategory.title)) {
            return false;
        }
        return Intrinsics.a(this.settings, settingsCategory.settings);
    }

    public final int hashCode() {
        // Equal to 31 * title.hashCode() + settings.hashCode(). Both must be non-null here.
        return this.settings.hashCode() + (this.title.hashCode() * 31);
    }

    public final String toString() {
        return "SettingsCategory(title=" + this.title + ", settings=" + this.settings + ")";
    }
}
