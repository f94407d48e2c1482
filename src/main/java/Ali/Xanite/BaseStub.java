/*
 * Abstract class with no members, adding no state or behavior.
 */
package Ali.Xanite;

public abstract class BaseStub {
}
