/*
 * Names three button shapes: circle, rounded rectangle and pill.
 */
package Ali.Xanite;

public enum ButtonShape {
    CIRCLE,
    ROUNDED_RECT,
    PILL;
}
