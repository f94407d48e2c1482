/*
 * Stores the context for AppPaths. It prefers the application context, so the static field does
 * not hold an activity, and falls back to the given context when that is null.
 */
package app.paths;

import android.content.Context;

/** Readies the app-wide state the Xbox 360 side needs before its config is opened. */
public final class AppEnvironment {
    private AppEnvironment() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        AppPaths.context = app != null ? app : context;
    }

    /** Set once the Xbox 360 core's GPU probe has run in this process (it runs once). */
    public static boolean gpuInitialized;
}
