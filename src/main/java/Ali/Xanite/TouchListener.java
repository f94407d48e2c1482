package Ali.Xanite;

/**
 * Receives on-screen control input: button press, release, and stick moves per side.
 */
public interface TouchListener {
    /** A press (GamepadView reports a press as the end of a drag). */
    void onDragEnd(GamepadButton button);

    /** A release. */
    void onDragStart(GamepadButton button);

    void onDragMove(HorizontalSide horizontalSide, float x, float y);
}
