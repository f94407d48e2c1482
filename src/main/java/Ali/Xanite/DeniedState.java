/*
 * Holds the reason for a denied ClaimOutcome. Two instances are equal exactly when their reason
 * strings are equal, whatever their identity.
 */
package Ali.Xanite;

import java.util.Objects;

public final class DeniedState extends ClaimOutcome {
    public final String reason;
    public DeniedState(String reason) { super(); this.reason = reason; }
    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DeniedState)) return false;
        DeniedState o = (DeniedState) other;
        if (!Objects.equals(reason, o.reason)) return false;
        return true;
    }
    @Override public int hashCode() { return reason.hashCode(); }
    /**
     * For example, a reason of "busy" prints as Denied(reason=busy).
     */
    @Override public String toString() { return "Denied(reason=" + reason + ")"; }
}
