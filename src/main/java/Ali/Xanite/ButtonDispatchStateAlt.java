/*
 * Same mutable press record as ButtonDispatchState, but pendingRelease holds a DispatchRunnable.
 * Equality and hashing cover isDown, pressedAtMs and pendingRelease, and a null pendingRelease
 * matches only another null.
 */
package Ali.Xanite;

import java.util.Objects;

public final class ButtonDispatchStateAlt {
    public DispatchRunnable pendingRelease = null;
    public long pressedAtMs = 0;
    public boolean isDown = false;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ButtonDispatchStateAlt)) {
            return false;
        }
        ButtonDispatchStateAlt other = (ButtonDispatchStateAlt) obj;
        return this.isDown == other.isDown && this.pressedAtMs == other.pressedAtMs && Objects.equals(this.pendingRelease, other.pendingRelease);
    }

    @Override
    public final int hashCode() {
        // Example: isDown false, pressedAtMs 5 and pendingRelease null give 1237*31 = 38347, then
        // (5+38347)*31 = 1188912, plus 0.
        int hash = Boolean.hashCode(this.isDown) * 31;
        int combined = (Long.hashCode(this.pressedAtMs) + hash) * 31;
        DispatchRunnable release = this.pendingRelease;
        return combined + (release == null ? 0 : release.hashCode());
    }

    @Override
    public final String toString() {
        return "ButtonDispatchState(isDown=" + this.isDown + ", pressedAtMs=" + this.pressedAtMs + ", pendingRelease=" + this.pendingRelease + ")";
    }
}
