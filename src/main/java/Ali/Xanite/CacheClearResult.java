/*
 * Immutable value recording how many entries a cache clear deleted and whether any failure
 * occurred, with equality, hashing and text built from both fields.
 */
package Ali.Xanite;

public final class CacheClearResult {
    public final int deletedEntries;
    public final boolean hadFailures;

    public CacheClearResult(int deletedEntries, boolean hadFailures) {
        this.deletedEntries = deletedEntries;
        this.hadFailures = hadFailures;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CacheClearResult)) {
            return false;
        }
        CacheClearResult other = (CacheClearResult) obj;
        if (this.deletedEntries != other.deletedEntries) {
            return false;
        }
        return this.hadFailures == other.hadFailures;
    }

    @Override
    public final int hashCode() {
        // Weights deletedEntries by 31 and adds the flag's hash; for example, 2 deleted with no
        // failures gives 62 + 1237 = 1299.
        return Boolean.hashCode(this.hadFailures) + (Integer.hashCode(this.deletedEntries) * 31);
    }

    @Override
    public final String toString() {
        return "CacheClearResult(deletedEntries=" + this.deletedEntries + ", hadFailures=" + this.hadFailures + ")";
    }
}
