/*
 * Immutable integer setting with a default and bounds; equality, hashing and the string form cover
 * all seven fields.
 */
package app.settings;

import app.util.MathUtil;

public final class IntRangeSetting implements Setting {
    public final int defaultValue;
    public final int min;
    public final int max;
    public final String section;
    public final String name;
    public final String title;
    public final String desc;

    /**
     * Values are stored as given, with no check relating defaultValue, min and max; the strings
     * must be non-null because equals and hashCode dereference them.
     */
    public IntRangeSetting(String section, String name, String title, int defaultValue, int min, int max, String desc) {
        this.section = section;
        this.name = name;
        this.title = title;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.desc = desc;
    }

    @Override
    public final String getSection() {
        return this.section;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IntRangeSetting)) {
            return false;
        }
        IntRangeSetting intRangeSetting = (IntRangeSetting) other;
        // Ints compare by value and strings with equals, so two settings that differ only in max,
        // say 10 versus 11, are unequal.
        return this.section.equals(intRangeSetting.section) && this.name.equals(intRangeSetting.name) && this.title.equals(intRangeSetting.title) && this.defaultValue == intRangeSetting.defaultValue && this.min == intRangeSetting.min && this.max == intRangeSetting.max && this.desc.equals(intRangeSetting.desc);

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
        // Expands to the usual chain h = h*31 + next over section, name, title, default, min, max
        // and desc; for example, all seven hashes equal to 1 give 31^6 + 31^5 + ... + 1 =
        // 917087137.
        return this.desc.hashCode() + ((Integer.hashCode(this.max) + ((Integer.hashCode(this.min) + ((Integer.hashCode(this.defaultValue) + ((((this.section.hashCode() * 31) + this.name.hashCode()) * 31) + this.title.hashCode()) * 31) * 31)) * 31)) * 31);

    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("IntRange(section=");
        sb.append(this.section);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", default=");
        sb.append(this.defaultValue);
        sb.append(", min=");
        sb.append(this.min);
        sb.append(", max=");
        sb.append(this.max);
        sb.append(", desc=");
        return sb.append(this.desc).append(")").toString();
    }
}
