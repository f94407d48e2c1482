/*
 * Value type describing one per-game setting: its key, the IDs of its input layout and dropdown,
 * and its list of choices. Equality, hashing and toString cover all four fields, so two fields
 * built from the same values are interchangeable.
 */
package Ali.Xanite;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class SettingField {
    public final String key;
    public final int inputLayoutId;
    public final int dropdownId;
    public final List options;

    public SettingField(String key, int inputLayoutId, int dropdownId, List options) {
        Intrinsics.checkNotNullParameter(options, "options");
        this.key = key;
        this.inputLayoutId = inputLayoutId;
        this.dropdownId = dropdownId;
        this.options = options;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof SettingField)) {
                return false;
            }
            SettingField other = (SettingField) obj;
            // Options are compared with List equality, element by element and in order.
            if (!this.key.equals(other.key) || this.inputLayoutId != other.inputLayoutId || this.dropdownId != other.dropdownId || !Intrinsics.areEqual(this.options, other.options)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        String key = this.key;
        int layoutHash = Integer.hashCode(this.inputLayoutId);
        int dropdownHash = Integer.hashCode(this.dropdownId);
        List options = this.options;
        // Mixes key, input layout, dropdown and options with factor 31. For example, key "a" (97),
        // IDs 1 and 2 and an empty list (hash 1) give ((97*31+1)*31+2)*31+1 = 2890751.
        return options.hashCode() + ((dropdownHash + ((layoutHash + (key.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("SettingField(key=");
        builder.append(this.key);
        builder.append(", inputLayoutId=");
        builder.append(this.inputLayoutId);
        builder.append(", dropdownId=");
        builder.append(this.dropdownId);
        builder.append(", options=");
        builder.append(this.options);
        builder.append(")");
        return builder.toString();
    }
}
