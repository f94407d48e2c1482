/*
 * Sends a home-screen shortcut tap on to the right screen and then closes, so this activity never
 * shows a screen of its own. It reads the shortcut's extras once in onCreate and copies them into
 * the extras that the emulator or main activity expects.
 */
package Ali.Xanite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the game of a pinned home-screen shortcut (made by the library's game menu): an Xbox 360
 * game by its path, an original-Xbox game by its disc URI. Without a valid licence it opens the
 * licence gate instead.
 */
public final class ShortcutLaunchActivity extends Activity {
    /**
     * Extra keys that the shortcut's intent must carry. A shortcut made with other keys reaches no
     * game.
     */
    public static final String EXTRA_X360_PATH = "Dev.Xanite.extra.SHORTCUT_X360_PATH";
    public static final String EXTRA_GAME_URI = "Dev.Xanite.extra.SHORTCUT_GAME_URI";
    public static final String EXTRA_GAME_RELATIVE_PATH = "Dev.Xanite.extra.SHORTCUT_GAME_RELATIVE_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent shortcut = getIntent();
        String x360Path = shortcut.getStringExtra(EXTRA_X360_PATH);
        String gameUri = shortcut.getStringExtra(EXTRA_GAME_URI);
        // The LicenseNative.b check comes first. Any nonzero result opens
        // ActivationGatewayActivity and ignores both game extras.
        if (LicenseNative.b(this) != 0) {
            startActivity(new Intent(this, ActivationGatewayActivity.class));
        } else if (x360Path != null) {
            startActivity(new Intent(this, XeniaEmulatorActivity.class).putExtra(XeniaEmulatorActivity.EXTRA_X360_PATH, x360Path));
        } else if (gameUri != null) {
            // The relative path is passed on as is, even when it is null. The launch source lets
            // MainActivity tell this start apart from other ones.
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra(MainActivity.EXTRA_DVD_URI, gameUri)
                    .putExtra(MainActivity.EXTRA_RELATIVE_PATH, shortcut.getStringExtra(EXTRA_GAME_RELATIVE_PATH))
                    .putExtra(MainActivity.EXTRA_LAUNCH_SOURCE, "shortcut"));
        }
        // Runs on every branch. A shortcut with neither extra opens nothing and simply closes.
        finish();
    }
}
