/*
 * Lists the seventeen gamepad buttons, with ordinals following declaration order from CROSS at 0.
 */
package Ali.Xanite;

public enum GamepadButton {
    CROSS,
    CIRCLE,
    SQUARE,
    TRIANGLE,
    DPAD_UP,
    DPAD_DOWN,
    DPAD_LEFT,
    DPAD_RIGHT,
    LT,
    RT,
    L3,
    R3,
    BLACK,
    WHITE,
    START,
    SELECT,
    MENU
}
