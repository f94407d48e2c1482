/*
 * The result of a layout check: AVAILABLE, or one of three reasons a layout is refused.
 */
package Ali.Xanite;

public enum HddLayoutState {
    AVAILABLE,
    NO_EXTENDED_SPACE,
    NEEDS_STANDARD_G_BOUNDARY,
    NOT_ENOUGH_SPACE
}
