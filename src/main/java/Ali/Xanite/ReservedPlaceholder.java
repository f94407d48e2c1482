/*
 * Declares an empty final class with no members.
 */
package Ali.Xanite;

public final class ReservedPlaceholder {
}
