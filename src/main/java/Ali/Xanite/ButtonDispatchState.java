/*
 * Mutable record of one button's press: isDown, the press time pressedAtMs in milliseconds, and a
 * TaskRunnable held in pendingRelease. equals, hashCode and toString each use all three fields, so
 * two states compare equal only when every field matches.
 */
package Ali.Xanite;

import java.util.Objects;

public final class ButtonDispatchState {
    public TaskRunnable pendingRelease = null;
    public long pressedAtMs = 0;
    public boolean isDown = false;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ButtonDispatchState)) {
            return false;
        }
        ButtonDispatchState other = (ButtonDispatchState) obj;
        return this.isDown == other.isDown && this.pressedAtMs == other.pressedAtMs && Objects.equals(this.pendingRelease, other.pendingRelease);
    }

    @Override
    public final int hashCode() {
        // Example: isDown true, pressedAtMs 0 and no pendingRelease give 1231*31 = 38161, then
        // (0+38161)*31 = 1182991, plus 0 for the null release.
        int hash = Boolean.hashCode(this.isDown) * 31;
        int combined = (Long.hashCode(this.pressedAtMs) + hash) * 31;
        TaskRunnable release = this.pendingRelease;
        return combined + (release == null ? 0 : release.hashCode());
    }

    @Override
    public final String toString() {
        return "ButtonDispatchState(isDown=" + this.isDown + ", pressedAtMs=" + this.pressedAtMs + ", pendingRelease=" + this.pendingRelease + ")";
    }
}
