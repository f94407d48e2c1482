/*
 * Immutable true/false setting with a default. Value equality across all five fields keeps equals
 * and hashCode consistent, so instances behave as keys in hash-based collections.
 */
package app.settings;

import app.util.MathUtil;

public final class BoolSetting implements Setting {
    public final boolean defaultValue;
    public final String section;
    public final String name;
    public final String title;
    public final String desc;

    /**
     * Arguments are stored unchecked, but equals and hashCode dereference the four strings, so
     * they must be non-null.
     */
    public BoolSetting(String section, String name, String title, boolean defaultValue, String desc) {
        this.section = section;
        this.name = name;
        this.title = title;
        this.defaultValue = defaultValue;
        this.desc = desc;
    }

    @Override
    public final String getSection() {
        return this.section;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BoolSetting)) {
            return false;
        }
        BoolSetting boolSetting = (BoolSetting) other;
        // defaultValue is part of identity: two settings that differ only in their default are
        // unequal.
        return this.section.equals(boolSetting.section) && this.name.equals(boolSetting.name) && this.title.equals(boolSetting.title) && this.defaultValue == boolSetting.defaultValue && this.desc.equals(boolSetting.desc);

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
        // Standard 31-multiplier chain over section, name, title, default and desc;
        // Boolean.hashCode gives 1231 for true and 1237 for false, so flipping the default shifts
        // the result by 6*31 = 186.
        return this.desc.hashCode() + ((((((this.section.hashCode() * 31) + this.name.hashCode()) * 31) + this.title.hashCode()) * 31) + Boolean.hashCode(this.defaultValue)) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Bool(section=");
        sb.append(this.section);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", default=");
        sb.append(this.defaultValue);
        sb.append(", desc=");
        return sb.append(this.desc).append(")").toString();
    }
}
