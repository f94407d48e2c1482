/*
 * Immutable setting that chooses from a list, with a string default and the ListOption entries
 * offered; equality and hashing cover the option list as well.
 */
package app.settings;

import app.util.MathUtil;

import java.util.ArrayList;

public final class ListChoiceSetting implements Setting {
    /**
     * Held by reference, not copied, so changes to the caller's list after construction show up in
     * equals, hashCode and toString.
     */
    public final ArrayList<ListOption> options;
    public final String section;
    public final String name;
    public final String title;
    public final String defaultValue;
    public final String desc;

    public ListChoiceSetting(String section, String name, String title, String defaultValue, ArrayList<ListOption> options, String desc) {
        this.section = section;
        this.name = name;
        this.title = title;
        this.defaultValue = defaultValue;
        this.options = options;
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
        if (!(other instanceof ListChoiceSetting)) {
            return false;
        }
        ListChoiceSetting listChoiceSetting = (ListChoiceSetting) other;
        // ArrayList.equals compares element by element in order using ListOption.equals, so the
        // same options in a different order make the settings unequal.
        return this.section.equals(listChoiceSetting.section) && this.name.equals(listChoiceSetting.name) && this.title.equals(listChoiceSetting.title) && this.defaultValue.equals(listChoiceSetting.defaultValue) && this.options.equals(listChoiceSetting.options) && this.desc.equals(listChoiceSetting.desc);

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
        // Usual 31-multiplier chain over section, name, title, default, options and desc; the
        // options term is the list hash, which is itself built from each ListOption's hash.
        return this.desc.hashCode() + ((this.options.hashCode() + ((((((this.section.hashCode() * 31) + this.name.hashCode()) * 31) + this.title.hashCode()) * 31) + this.defaultValue.hashCode()) * 31) * 31);

    }

    public final String toString() {
        return "ListChoice(section=" + this.section + ", name=" + this.name + ", title=" + this.title + ", default=" + this.defaultValue + ", options=" + this.options + ", desc=" + this.desc + ")";
    }
}
