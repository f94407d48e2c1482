/*
 * Reads two values from the "xaniteog_prefs" preferences: the console mode and the Xbox 360 games
 * folder. Both use the application context, so a short-lived context may be passed in. Both return
 * a safe default, XBOX or null, when the stored value is missing or cannot be used.
 */
package Ali.Xanite;

import android.content.Context;

/**
 * The companion of the app's enums, holding the stored console mode.
 */
public final class Xbox360Library {
    /** Key in "xaniteog_prefs" holding the name of the console mode. */
    public static final String KEY_CONSOLE_MODE = "setting_console_mode";

    /** The stored console mode; XBOX when none or an unknown one is stored. */
    public static FeatureFlags getConsoleMode(Context context) {
        String stored = context.getApplicationContext().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).getString(KEY_CONSOLE_MODE, null);
        // The match is exact and case-sensitive. "XBOX360" gives XBOX360, while "xbox360", null or
        // any other name gives XBOX.
        return FeatureFlags.XBOX360.name().equals(stored) ? FeatureFlags.XBOX360 : FeatureFlags.XBOX;
    }

    /**
     * The Xbox 360 games folder picked in setup ("games360FolderUri") as a file path, for the
     * core: a tree of the shared-storage provider ("primary:Games" is Games on the primary
     * volume, "1234-5678:Games" on that volume) or a file URI; null when none is set.
     */
    public static String getGamesFolderPath(Context context) {
        String stored = context.getApplicationContext().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).getString("games360FolderUri", null);
        if (stored == null) return null;
        android.net.Uri uri = android.net.Uri.parse(stored);
        // A file URI's path is returned as is, without checking that it exists.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Trees from any other document provider cannot be turned into a path, so null is
        // returned.
        if (!"com.android.externalstorage.documents".equals(uri.getAuthority())) return null;
        String documentId = android.provider.DocumentsContract.getTreeDocumentId(uri);
        int colon = documentId.indexOf(':');
        // A document id with no volume prefix gives null.
        if (colon < 0) return null;
        String volume = documentId.substring(0, colon);
        java.io.File root = volume.equals("primary") ? android.os.Environment.getExternalStorageDirectory() : new java.io.File("/storage", volume);
        // An empty part after the colon, as in "primary:", gives the root of the volume itself.
        return new java.io.File(root, documentId.substring(colon + 1)).getPath();
    }
}
