/*
 * Immutable record tying a cover url to three match keys: a collapsed string, a token set and a
 * set of numeric tokens. Equality, hashing and text form all cover the four fields together, so
 * two entries match only when every key and the url agree.
 */
package Ali.Xanite;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashSet;
import java.util.Set;

public final class CoverEntry {
    public final String collapsed;
    public final Set tokens;
    public final HashSet numericTokens;
    public final String url;

    public CoverEntry(String collapsed, Set tokens, HashSet numericTokens, String url) {
        // Only url is null-checked; collapsed, tokens and numericTokens must be non-null too,
        // because equals and hashCode call methods on them directly.
        Intrinsics.checkNotNullParameter(url, "url");
        this.collapsed = collapsed;
        this.tokens = tokens;
        this.numericTokens = numericTokens;
        this.url = url;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CoverEntry) {
                CoverEntry coverEntry = (CoverEntry) obj;
                if (this.collapsed.equals(coverEntry.collapsed) && this.tokens.equals(coverEntry.tokens) && this.numericTokens.equals(coverEntry.numericTokens) && Intrinsics.areEqual(this.url, coverEntry.url)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the order collapsed, tokens, numericTokens, url, multiplying the
        // running total by 31 before each addition.
        return this.url.hashCode() + ((this.numericTokens.hashCode() + ((this.tokens.hashCode() + (this.collapsed.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "CoverEntry(collapsed=" + this.collapsed + ", tokens=" + this.tokens + ", numericTokens=" + this.numericTokens + ", url=" + this.url + ")";
    }
}
