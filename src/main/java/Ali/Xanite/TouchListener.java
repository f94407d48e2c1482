package Ali.Xanite;

/**
 * Receives on-screen control input: button press, release, and stick moves per side.
 */
public interface TouchListener {
    /** A button press. */
    void onButtonPressed(GamepadButton button);

    /** A release. */
    void onButtonReleased(GamepadButton button);

    void onStickMoved(HorizontalSide horizontalSide, float x, float y);
}
