package Ali.Xanite;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Value type for one per-game setting. Equality and hashing cover key, both layout ids and
 * options, in that order.
 */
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
            SettingField settingField = (SettingField) obj;
            // this.key is dereferenced directly, so a field with a null key throws instead of
            // comparing unequal.
            if (!this.key.equals(settingField.key) || this.inputLayoutId != settingField.inputLayoutId || this.dropdownId != settingField.dropdownId || !Intrinsics.areEqual(this.options, settingField.options)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        String str = this.key;
        int layoutHash = Integer.hashCode(this.inputLayoutId);
        int dropdownHash = Integer.hashCode(this.dropdownId);
        List list = this.options;
        // Factor 31 over key, inputLayoutId, dropdownId and options matches the fields compared in
        // equals. A null key throws here too.
        return list.hashCode() + ((dropdownHash + ((layoutHash + (str.hashCode() * 31)) * 31)) * 31);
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
