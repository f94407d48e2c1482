package Ali.Xanite;

/**
 * The console the app is set up for: the original Xbox (XBOX) or the Xbox 360 (XBOX360). It picks
 * the theme, the library and the Xbox Live screen, and is stored in "xaniteog_prefs".
 */
public enum FeatureFlags {
    XBOX,
    XBOX360;

    public static final Xbox360Library Companion = new Xbox360Library();

    public boolean isXbox360() {
        return this == XBOX360;
    }
}
