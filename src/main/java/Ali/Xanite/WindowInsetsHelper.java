/*
 * Thin static wrappers, each forwarding its arguments to one Android window, insets or
 * activity-manager call. These platform methods exist only from API 30, so callers must check the
 * device version before using them.
 */
package Ali.Xanite;

import android.app.ActivityManager;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class WindowInsetsHelper {
    public static android.view.WindowInsetsAnimation.Bounds newInsetsBounds(android.graphics.Insets lowerBound, android.graphics.Insets upperBound) {
        return new android.view.WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static android.view.WindowInsetsAnimation newInsetsAnimation(int typeMask, android.view.animation.Interpolator interpolator, long durationMillis) {
        return new android.view.WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    /**
     * pid 0 asks for records from all of the package's processes, and at most 10 of the most
     * recent records are returned.
     */
    public static List getProcessExitReasons(ActivityManager activityManager, String packageName) {
        return activityManager.getHistoricalProcessExitReasons(packageName, 0, 10);
    }

    public static void noop() {
    }

    public static void disableDecorFitting(Window window) {
        // With decor fitting off, content is laid out under the system bars, so the app must apply
        // the window insets itself.
        window.setDecorFitsSystemWindows(false);
    }

    public static void setSystemBarsBehavior(WindowInsetsController windowInsetsController) {
        // Lets the user reveal hidden system bars temporarily by swiping.
        windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Sets the insets for every inset type in typeMask on the builder.
     */
    public static void setInsets(WindowInsets.Builder builder, int typeMask, android.graphics.Insets insets) {
        builder.setInsets(typeMask, insets);
    }
}
