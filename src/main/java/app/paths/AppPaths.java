/*
 * Builds the Xbox 360 side's file locations under the app's internal files folder.
 */
package app.paths;

import android.content.Context;

import java.io.File;

/**
 * Where the Xbox 360 side keeps its files: the base folder, and in it the main TOML config (the
 * per-game configs sit in its "config" subfolder). AppEnvironment.init sets the context first.
 */
public final class AppPaths {
    public static Context context;

    private AppPaths() {
    }

    /**
     * Throws until AppEnvironment.init has stored a context; every path here goes through this
     * check.
     */
    public static File getBaseDir() {
        if (context == null) {
            throw new IllegalStateException("AppPaths used before AppEnvironment.init");
        }
        return new File(context.getFilesDir(), "x360");
    }

    public static File getMainConfigFile() {
        return new File(getBaseDir(), "main.config.toml");
    }
}
