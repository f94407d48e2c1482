/*
 * Wraps a set of keys with value equality, so two instances holding equal sets are equal and hash
 * alike.
 */
package app.settings;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class WriteKeys {
    public final Set keys;

    public WriteKeys(Set keys) {
        // Stored by reference, so later changes to the set change this object's equality and hash.
        this.keys = keys;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WriteKeys)) {
            return false;
        }
        return Intrinsics.areEqual(this.keys, ((WriteKeys) obj).keys);
    }

    public final int hashCode() {
        return this.keys.hashCode();
    }

    public final String toString() {
        return "Write(keys=" + this.keys + ")";
    }
}
