/*
 * Orientation choices, each pairing a stored key string with the ActivityInfo screen-orientation
 * constant to apply.
 */
package Ali.Xanite;

import android.content.pm.ActivityInfo;

public enum Orientation {
    /**
     * Following the device still stays in landscape: the user-landscape constant lets the sensor
     * switch between the two landscape sides, as far as the user's rotation setting allows.
     */
    FOLLOW_DEVICE("follow_device", ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE),
    LANDSCAPE("landscape", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    REVERSE_LANDSCAPE("reverse_landscape", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

    public final String key;
    public final int value;
    public static final Xbox360Library companion = new Xbox360Library();

    Orientation(String key, int value) {
        this.key = key;
        this.value = value;
    }
}
