package Ali.Xanite;

import java.util.Objects;

/**
 * Same contract as ButtonDispatchState, but pendingRelease is a DispatchRunnable. Don't mutate
 * fields while the object sits in a hash set or map.
 */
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
        ButtonDispatchStateAlt buttonDispatchState = (ButtonDispatchStateAlt) obj;
        return this.isDown == buttonDispatchState.isDown && this.pressedAtMs == buttonDispatchState.pressedAtMs && Objects.equals(this.pendingRelease, buttonDispatchState.pendingRelease);
    }

    @Override
    public final int hashCode() {
        int iHashCode = Boolean.hashCode(this.isDown) * 31;
        int iHashCode2 = (Long.hashCode(this.pressedAtMs) + iHashCode) * 31;
        DispatchRunnable dispatchRunnable = this.pendingRelease;
        return iHashCode2 + (dispatchRunnable == null ? 0 : dispatchRunnable.hashCode());
    }

    @Override
    public final String toString() {
        // Uses the same "ButtonDispatchState(" prefix, so log lines don't tell the two classes
        // apart.
        return "ButtonDispatchState(isDown=" + this.isDown + ", pressedAtMs=" + this.pressedAtMs + ", pendingRelease=" + this.pendingRelease + ")";
    }
}
