/*
 * Loads the SDL2 and xemu native libraries once, when the class initializes, and declares native
 * calls that delete, export, import and list saves under a base path. librariesLoaded reports
 * whether loading worked.
 */
package Ali.Xanite;

final class XboxSaveManager$NativeBridge {

    public static final XboxSaveManager$NativeBridge INSTANCE = new XboxSaveManager$NativeBridge();

    // True when both native libraries were loaded successfully.
    public static final boolean librariesLoaded;

    static {
        boolean loaded = false;
        // If either load throws UnsatisfiedLinkError, loaded stays false, even when SDL2 alone
        // loaded.
        try {
            System.loadLibrary("SDL2");
            System.loadLibrary("xemu");
            loaded = true;
        } catch (UnsatisfiedLinkError ignored) {
        }
        librariesLoaded = loaded;
    }

    public final native void nativeDeleteSaves(String saveBasePath, String savePath);

    public final native void nativeExportSaves(String saveBasePath, String savePath, String exportPath);

    public final native void nativeImportSaves(String saveBasePath, String importPath);

    public final native String[] nativeListSaves(String saveBasePath);

    public XboxSaveManager$NativeBridge() {
    }
}
