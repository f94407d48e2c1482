/*
 * Tracks one on-screen analog stick: a fixed center and radius, a dead zone, and touch state in
 * currentPos, isActive and activePointerId. equals and hashCode cover every field, including the
 * mutable ones and the coordinates inside currentPos. A StickState stored in a hash set or map
 * therefore changes its hash as the touch moves.
 */
package Ali.Xanite;

import android.graphics.PointF;
import java.util.Objects;

public final class StickState {
    public final PointF center;
    public final float radius;
    public final float deadZone;
    public final PointF currentPos;
    public boolean isActive;
    public int activePointerId;

    public StickState(PointF center, float radius) {
        // Each stick gets its own PointF at (0, 0), so moving one stick's position never changes
        // another's.
        PointF pointF2 = new PointF(0.0f, 0.0f);
        this.center = center;
        this.radius = radius;
        // Every instance gets the same 0.14 dead zone; the constructor has no parameter for it.
        this.deadZone = 0.14f;
        this.currentPos = pointF2;
        this.isActive = false;
        // A stick starts inactive, with pointer id -1 until a pointer is recorded.
        this.activePointerId = -1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StickState)) {
            return false;
        }
        StickState other = (StickState) obj;
        // Floats are compared with Float.compare, so NaN equals NaN and 0.0 differs from -0.0,
        // which matches Float.hashCode.
        if (Objects.equals(this.center, other.center) && Float.compare(this.radius, other.radius) == 0 && Float.compare(this.deadZone, other.deadZone) == 0 && Objects.equals(this.currentPos, other.currentPos) && this.isActive == other.isActive && this.activePointerId == other.activePointerId) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i = this.center.hashCode() * 31;
        int i1 = (Float.hashCode(this.radius) + i) * 31;
        int i2 = (Float.hashCode(this.deadZone) + i1) * 31;
        int combined = ((this.currentPos.hashCode() + i2) * 31 + Boolean.hashCode(this.isActive)) * 31;
        return Integer.hashCode(this.activePointerId) + combined;
    }

    @Override
    public final String toString() {
        boolean active = this.isActive;
        int pointerId = this.activePointerId;
        StringBuilder sb = new StringBuilder("StickState(center=");
        sb.append(this.center);
        sb.append(", radius=");
        sb.append(this.radius);
        sb.append(", deadZone=");
        sb.append(this.deadZone);
        sb.append(", currentPos=");
        sb.append(this.currentPos);
        sb.append(", isActive=");
        sb.append(active);
        sb.append(", activePointerId=");
        sb.append(pointerId);
        sb.append(")");
        return sb.toString();
    }
}
