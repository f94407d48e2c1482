package app.settings;

import g4.Intrinsics;

public final class ListOption {
    public final String label;

    public final String value;

    /**
     * The argument order is value then label, the reverse of the field order.
     */
    public ListOption(String value, String label) {
        Intrinsics.e(value, "value");
        Intrinsics.e(label, "label");
        this.value = value;
        this.label = label;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ListOption)) {
            return false;
        }
        ListOption listOption = (ListOption) obj;
        if (!Intrinsics.a(this.value, listOption.value)) {
            return false;
        }
        return Intrinsics.a(this.label, listOption.label);
    }

    public final int hashCode() {
        // Equal to 31 * value.hashCode() + label.hashCode(), covering both fields that equals
        // compares. Both fields must be non-null.
        return this.label.hashCode() + (this.value.hashCode() * 31);
    }

    public final String toString() {
        return "ListOption(value=" + this.value + ", label=" + this.label + ")";
    }
}
