/*
 * Immutable setting that holds no stored value. Equality, the hash and the string form all cover
 * the four text fields, and the key is derived by MathUtil.settingKey.
 */
package app.settings;

import app.util.MathUtil;

public final class ActionSetting implements Setting {
    public final String section;
    public final String name;
    public final String title;
    public final String desc;

    public ActionSetting(String section, String name, String title, String desc) {
        this.section = section;
        this.name = name;
        this.title = title;
        this.desc = desc;
    }

    @Override
    public final String getSection() {
        return this.section;
    }

    /**
     * Equal only to another ActionSetting whose four fields all match; each field is dereferenced,
     * so none may be null.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ActionSetting)) {
            return false;
        }
        ActionSetting action = (ActionSetting) other;
        return this.section.equals(action.section) && this.name.equals(action.name) && this.title.equals(action.title) && this.desc.equals(action.desc);

    }

    @Override
    public final String getKey() {
        return MathUtil.settingKey(this);
    }

    @Override
    public final String getName() {
        return this.name;
    }

    public final int hashCode() {
        // Worked example: field hashes section 1, name 2, title 3 and desc 4 give
        // ((1*31+2)*31+3)*961+4 = 985990; larger values wrap around in int arithmetic.
        return this.desc.hashCode() + ((((this.section.hashCode() * 31) + this.name.hashCode()) * 31) + this.title.hashCode()) * 961;
    }

    public final String toString() {
        return "Action(section=" + this.section + ", name=" + this.name + ", title=" + this.title + ", default=, desc=" + this.desc + ")";
    }
}
