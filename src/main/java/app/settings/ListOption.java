/*
 * Value and label pair for a choice list, with value equality over both strings.
 */
package app.settings;

import kotlin.jvm.internal.Intrinsics;

public final class ListOption {
    public final String label;

    public final String value;

    /**
     * The argument order is value then label; the Kotlin null checks throw on null at
     * construction, which lets hashCode dereference both fields freely.
     */
    public ListOption(String value, String label) {
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(label, "label");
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
        if (!Intrinsics.areEqual(this.value, listOption.value)) {
            return false;
        }
        return Intrinsics.areEqual(this.label, listOption.label);
    }

    public final int hashCode() {
        // Example: a value hash of 2 and a label hash of 5 give 2*31 + 5 = 67.
        return this.label.hashCode() + (this.value.hashCode() * 31);
    }

    public final String toString() {
        return "ListOption(value=" + this.value + ", label=" + this.label + ")";
    }
}
