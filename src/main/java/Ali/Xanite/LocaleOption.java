/*
 * Describes one selectable app locale: a code plus a display name and an English name. Equality
 * compares all three with null-tolerant checks, and toString lists them in field order.
 */
package Ali.Xanite;

import kotlin.jvm.internal.Intrinsics;

public final class LocaleOption {
    public final String code;
    public final String displayName;
    public final String englishName;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocaleOption)) {
            return false;
        }
        LocaleOption other = (LocaleOption) obj;
        if (!Intrinsics.areEqual(this.code, other.code)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayName, other.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.englishName, other.englishName)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode is called directly on code and englishName, so both must be non-null here;
        // displayName likewise needs a value.
        int codeHash = this.code.hashCode() * 31;
        int combined = (codeHash + this.displayName.hashCode()) * 31;
        return this.englishName.hashCode() + combined;
    }

    @Override
    public final String toString() {
        return new StringBuilder("LocaleOption(code=").append(this.code).append(", displayName=").append(this.displayName).append(", englishName=").append(this.englishName).append(")").toString();
    }

    /**
     * The arguments are stored as given, with no checks, so the non-null requirement of hashCode
     * falls on callers.
     */
    public LocaleOption(String code, String displayName, String englishName) {
        this.code = code;
        this.displayName = displayName;
        this.englishName = englishName;
    }
}
