package Ali.Xanite;

import android.content.Context;

import java.io.File;

/**
 * The app's own folders in its private storage.
 */
public final class AppStorage {
    private AppStorage() {
    }

    /** Crash reports and session logs; it may not exist yet. */
    public static File diagnosticsDir(Context context) {
        return new File(context.getFilesDir(), "diagnostics");
    }

    /** Makes the app's folders again, in case storage was cleared while the app ran. */
    public static void refresh(Context context) {
        diagnosticsDir(context).mkdirs();
    }
}
