package Ali.Xanite;

/**
 * The d-pad direction (a KEYCODE_DPAD_* code, 0 for none) that the left stick currently holds.
 */
public final class DpadState {
    public int direction;
}
