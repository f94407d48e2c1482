package Ali.Xanite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

/**
 * Result of a licence claim: OkResult (the server's json), DeniedState (refused, with its reason)
 * or ErrorResult (no usable answer). The same name also holds the menu screens' shared actions:
 * the console-mode switch, the stored UI orientation and the window set-up.
 */
public abstract sealed class ClaimOutcome permits OkResult, DeniedState, ErrorResult {
    ClaimOutcome() {
    }

    /**
     * Stores mode as the console mode and recreates activity in its theme, fading from the old
     * look. Screens behind it follow when they resume.
     */
    public static void switchConsoleMode(BaseGamepadActivity activity, FeatureFlags mode) {
        activity.getApplicationContext().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit().putString(Xbox360Library.KEY_CONSOLE_MODE, mode.name()).apply();
        FileUtils.prepareModeRecreate(activity, mode);
        activity.recreate();
    }

    /** The UI orientation stored as "setting_ui_orientation"; FOLLOW_DEVICE when none or unknown. */
    public static UiOrientation currentOrientation(Context context) {
        String stored = context.getApplicationContext().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).getString("setting_ui_orientation", null);
        for (UiOrientation option : UiOrientation.values()) {
            if (option.prefValue.equals(stored)) return option;
        }
        return UiOrientation.FOLLOW_DEVICE;
    }

    /** For a screen drawn edge to edge: the status and navigation bars let it show through. */
    public static void applyTo(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }
}
