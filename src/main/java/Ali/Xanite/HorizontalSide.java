/*
 * Two-value enum naming a horizontal side: left or right.
 */
package Ali.Xanite;

public enum HorizontalSide {
    LEFT,
    RIGHT
}
