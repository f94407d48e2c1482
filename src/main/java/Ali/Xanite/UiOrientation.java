/*
 * Lists the UI orientations a user can choose. Each one's stored string maps to the ActivityInfo
 * code that is applied to an activity.
 */
package Ali.Xanite;

import android.content.pm.ActivityInfo;

/**
 * Each constant pairs the string stored in config with an integer orientation code.
 */
public enum UiOrientation {
    /**
     * The full-sensor code lets the screen turn to all four rotations, including upside-down
     * portrait.
     */
    FOLLOW_DEVICE("follow_device", ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR),
    PORTRAIT("portrait", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    REVERSE_PORTRAIT("reverse_portrait", ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT),
    LANDSCAPE("landscape", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    REVERSE_LANDSCAPE("reverse_landscape", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

    /**
     * The exact string written to and matched from config. Renaming it orphans values that are
     * already saved.
     */
    public final String prefValue;
    public final int orientationCode;

    /**
     * The companion is created once when the enum class is initialized.
     */
    public static final Xbox360Library Companion = new Xbox360Library();

    UiOrientation(String key, int code) {
        this.prefValue = key;
        this.orientationCode = code;
    }
}
