package Ali.Xanite;

/**
 * Receives on-screen control input: button press, release, and stick moves per side.
 */
public interface TouchListener {
    void onButtonPressed(GamepadButton button);

    void onButtonReleased(GamepadButton button);

    void onStickMoved(HorizontalSide horizontalSide, float x, float y);
}
