/*
 * Holds the geometry and touch state of one on-screen button: a fixed center, radius, shape and
 * size, plus a mutable pressed flag and the ID of the pointer holding it. The constructor takes
 * shape, width and height from defaults when their mask bits are set. equals, hashCode and
 * toString cover all seven fields, the mutable ones included.
 */
package Ali.Xanite;

import android.graphics.PointF;

import kotlin.jvm.internal.Intrinsics;

public final class ButtonState {

    public final PointF center;
    public final float radius;
    public boolean pressed;
    /**
     * Starts at -1, alongside pressed = false, when a state is built.
     */
    public int pointerId;
    public final ButtonShape shape;
    public final float width;
    public final float height;

    // Bits 16, 32 and 64 of the mask select the defaults for shape, width and height.
    public ButtonState(PointF center, float radius, ButtonShape shape, float width, float height, int defaultsMask) {
        ButtonShape buttonShape;
        float buttonWidth;
        float buttonHeight;
        if ((defaultsMask & 16) != 0) {
            buttonShape = ButtonShape.CIRCLE;
        } else {
            buttonShape = shape;
        }
        if ((defaultsMask & 32) != 0) {
            // A default width or height is the circle's diameter: radius 40 gives 80.
            buttonWidth = radius * 2;
        } else {
            buttonWidth = width;
        }
        if ((defaultsMask & 64) != 0) {
            buttonHeight = radius * 2;
        } else {
            buttonHeight = height;
        }
        this.center = center;
        this.radius = radius;
        this.pressed = false;
        this.pointerId = -1;
        this.shape = buttonShape;
        this.width = buttonWidth;
        this.height = buttonHeight;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ButtonState)) {
            return false;
        }
        ButtonState buttonState = (ButtonState)o;
        // Equality is field by field, and the floats go through Float.compare, so NaN equals NaN
        // while 0.0f and -0.0f differ.
        return !Intrinsics.areEqual(this.center, buttonState.center) || Float.compare(this.radius, buttonState.radius) != 0 || this.pressed != buttonState.pressed || this.pointerId != buttonState.pointerId || this.shape != buttonState.shape || Float.compare(this.width, buttonState.width) != 0 || Float.compare(this.height, buttonState.height) != 0 ? false : true;
    }

    @Override
    public final int hashCode() {
        int centerHash = this.center.hashCode();
        
        int radiusHash = Float.hashCode(this.radius);
        // Combines the fields with the usual 31 multiplier in declaration order. Because pressed
        // and pointerId change during touches, the hash changes too, so a state must not be
        // mutated while it is a key in a hashed collection.
        return Float.hashCode(this.height) + (Float.hashCode(this.width) + (this.shape.hashCode() + (Integer.hashCode(this.pointerId) + ((radiusHash + centerHash * 31) * 31 + Boolean.hashCode(this.pressed)) * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "ButtonState(center=" + this.center + ", radius=" + this.radius + ", isPressed=" + this.pressed + ", activePointerId=" + this.pointerId + ", shape=" + this.shape + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
