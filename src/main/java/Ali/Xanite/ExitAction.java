/*
 * Lists three exit outcomes: nothing, back to the library, or quit the app.
 */
package Ali.Xanite;

public enum ExitAction {
    NONE,
    RETURN_TO_LIBRARY,
    QUIT_APP
}
