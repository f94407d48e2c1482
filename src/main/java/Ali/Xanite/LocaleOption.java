package Ali.Xanite;

/**
 * Equality compares all three fields.
 */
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
        if (!g4.h_2.a(this.code, other.code)) {
            return false;
        }
        if (!g4.h_2.a(this.displayName, other.displayName)) {
            return false;
        }
        if (!g4.h_2.a(this.englishName, other.englishName)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode is called directly on code and englishName, so both must be non-null here;
        // displayName goes through mixStringHash instead.
        int i = this.code.hashCode() * 31;
        int combined = HashCombiner.mixStringHash(this.displayName, i, 31);
        return this.englishName.hashCode() + combined;
    }

    @Override
    public final String toString() {
        return HashCombiner.finishToString(new StringBuilder("LocaleOption(code=").append(this.code).append(", displayName=").append(this.displayName).append(", englishName="), this.englishName, ")");
    }

    public LocaleOption(String str, String str2, String str3) {
        this.code = str;
        this.displayName = str2;
        this.englishName = str3;
    }
}
