/*
 * Turns the native bridge's raw answers into header objects, and maps a null answer to null;
 * logLinkageError only logs a warning with the error attached.
 */
package metadata;

import android.util.Log;

/** Reads Xbox 360 game headers through the core's header reader. */
public final class GameMetadataSource {
    private GameMetadataSource() {
    }

    /** The header of the XEX executable at path, or null when it is none. */
    public static GameHeader readGameHeader(String path) {
        String titleId = NativeBridge.INSTANCE.xexTitleId(path);
        return titleId == null ? null : new GameHeader(titleId);
    }

    /** The header of the STFS package at path, or null when it is none. */
    public static PackageHeader readPackageHeader(String path) {
        String[] header = NativeBridge.INSTANCE.stfsHeader(path);
        // The bridge's array gives the title id first and the display name second; any further
        // entries are ignored.
        return header == null ? null : new PackageHeader(header[0], header[1]);
    }

    /** A core call that failed to link: the core is missing or too old for it. */
    public static void logLinkageError(String what, LinkageError error) {
        Log.w("GameMetadataSource", what + " is not available in the loaded core", error);
    }
}
