/*
 * Exercises one Xbox 360 title's settings screen, which shows the values it inherits from the main
 * config and writes only the changed ones to the title's own file. It also resets overrides one at
 * a time or all at once, and closes when the main config cannot be parsed. setUp wipes the base
 * directory and seeds the main config with APU mute set to true, so every test starts from one
 * known inherited value. open launches the screen and waits until it is built or has finished.
 * item and status find a setting's block by its title text, and gameValue reads the title's file
 * directly.
 */
package Ali.Xanite;

import static Ali.Xanite.XboxLiveTestSupport.find;
import static Ali.Xanite.XboxLiveTestSupport.findText;
import static Ali.Xanite.XboxLiveTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.green.R;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.paths.AppPaths;
import app.settings.ConfigManager;
import app.settings.SettingsDatabase;
import fenlefen.emulator.Emulator;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import app.paths.AppEnvironment;

/** An Xbox 360 game's own settings: overrides of the main config in its own TOML file. */
@RunWith(RobolectricTestRunner.class)
public class Xbox360GameSettingsActivityTest {
    private static final String TITLE_ID = "4D5307E6";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppEnvironment.init(context);
        // Deleting the whole base directory removes both the main config and any game file left by
        // an earlier test.
        FilesKt.deleteRecursively(AppPaths.getBaseDir());
        SettingsDatabase main = new ConfigManager(context).loadConfig();
        main.putString("APU", "mute", "true");
        // After close the value is in the main config file, as the last test checks, and the
        // closed handle refuses further writes.
        main.close();
    }

    private Xbox360GameSettingsActivity open() {
        Intent intent = new Intent(context, Xbox360GameSettingsActivity.class)
            .putExtra(Xbox360GameSettingsActivity.EXTRA_GAME_TITLE, "Halo 3")
            .putExtra(Xbox360GameSettingsActivity.EXTRA_TITLE_ID, TITLE_ID);
        Xbox360GameSettingsActivity activity = Robolectric.buildActivity(Xbox360GameSettingsActivity.class, intent).setup().get();
        ViewGroup container = activity.findViewById(R.id.x360_game_settings_container);
        // The settings container fills in asynchronously. A malformed main config finishes the
        // activity instead, so either condition ends the wait.
        waitFor(() -> container.getChildCount() > 0 || activity.isFinishing());
        return activity;
    }

    /** The setting's block: its row, control and status line. */
    private static ViewGroup item(Xbox360GameSettingsActivity activity, String title) {
        // Climbs three parents from the title's TextView to reach its block, so this depends on
        // how the row layout is nested. status reads the block's last child as the status line.
        return (ViewGroup) findText(activity.findViewById(R.id.x360_game_settings_container), title).getParent().getParent().getParent();
    }

    private static String status(Xbox360GameSettingsActivity activity, String title) {
        ViewGroup item = item(activity, title);
        return ((TextView) item.getChildAt(item.getChildCount() - 1)).getText().toString();
    }

    private static String gameValue(String section, String name) {
        // Opens a new handle on the title's file for every read and closes it even when getString
        // throws. Null means the key is absent from that file.
        SettingsDatabase game = ConfigManager.openConfig(TITLE_ID);
        try {
            return game.getString(section, name);
        } finally {
            game.close();
        }
    }

    @Test
    public void showsInheritedValuesAndSavesTheOverridesToTheGamesFile() {
        Xbox360GameSettingsActivity activity = open();
        assertEquals("Inherited: true", status(activity, "Mute"));
        // setUp never sets Apu, yet it still shows as inherited with the value AAudio.
        assertEquals("Inherited: AAudio", status(activity, "Apu"));

        // Clicking the switch turns the inherited true into false, which becomes an override.
        find(item(activity, "Mute"), MaterialSwitch.class).performClick();
        SeekBar frames = find(item(activity, "Apu max queued frames"), SeekBar.class);
        // Progress 8 is saved below as 12, so the bar's progress is offset from the stored frame
        // count.
        shadowOf(frames).getOnSeekBarChangeListener().onProgressChanged(frames, 8, true);
        assertEquals("Overridden for this game", status(activity, "Mute"));
        activity.findViewById(R.id.btn_x360_game_settings_save).performClick();

        assertEquals("Game settings saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("false", gameValue("APU", "mute"));
        assertEquals("12", gameValue("APU", "apu_max_queued_frames"));
        // Apu was left alone, so no key is written for it; only changed settings reach the game
        // file.
        assertNull(gameValue("APU", "apu"));
        // Reopening reads the saved file back, so the override and its false value survive a new
        // activity.
        Xbox360GameSettingsActivity again = open();
        assertEquals("Overridden for this game", status(again, "Mute"));
        assertFalse(find(item(again, "Mute"), MaterialSwitch.class).isChecked());
    }

    @Test
    public void aLongPressResetsOneSettingAndResetClearsThemAll() {
        // Seeds two overrides directly in the game file before the screen opens.
        SettingsDatabase game = ConfigManager.openConfig(TITLE_ID);
        game.putString("APU", "mute", "false");
        game.putString("APU", "apu", "nop");
        game.close();
        Xbox360GameSettingsActivity activity = open();
        assertEquals("Overridden for this game", status(activity, "Apu"));

        // A long press on a block drops that one override, and the setting falls back to the main
        // config's true.
        item(activity, "Mute").performLongClick();
        assertEquals("Inherited: true", status(activity, "Mute"));
        // Reset clears every remaining override, including Apu, and removes both keys from the
        // file.
        activity.findViewById(R.id.btn_x360_game_settings_reset).performClick();

        assertEquals("Inherited: AAudio", status(activity, "Apu"));
        assertEquals(context.getString(R.string.per_game_settings_cleared), ShadowToast.getTextOfLatestToast());
        assertNull(gameValue("APU", "mute"));
        assertNull(gameValue("APU", "apu"));
    }

    @Test
    public void aMalformedMainConfigIsReportedAndTheScreenCloses() {
        // An unterminated section header and a key without a value make the main config
        // unparseable.
        FilesKt.writeText(AppPaths.getMainConfigFile(), "[APU\nmute = ", Charsets.UTF_8);

        Xbox360GameSettingsActivity activity = open();

        assertEquals("This game's settings are unavailable.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configHandlesKeepTypesRefuseReuseAndResetUnreadableGameFiles() {
        SettingsDatabase main = new ConfigManager(context).loadConfig();
        main.putString("XConfig", "user_language", "3");
        main.close();
        // The string 3 is stored unquoted as a number, so the key keeps its type.
        assertTrue(FilesKt.readText(AppPaths.getMainConfigFile(), Charsets.UTF_8).contains("user_language = 3"));
        // main was closed above, so writing through it throws.
        assertThrows(IllegalStateException.class, () -> main.putString("APU", "mute", "false"));
        // Parsing text with an unclosed section header throws the core's config exception.
        assertThrows(Emulator.ConfigFileException.class, () -> Emulator.Config.open_config_from_string("[GPU\n"));

        File gameFile = ConfigManager.getConfigFile(TITLE_ID);
        gameFile.getParentFile().mkdirs();
        // A doubled equals sign makes the game file unreadable. Reading it through openConfig then
        // yields null and leaves the file empty.
        FilesKt.writeText(gameFile, "mute = = true", Charsets.UTF_8);
        assertNull(gameValue("APU", "mute"));
        assertEquals("", FilesKt.readText(gameFile, Charsets.UTF_8));
    }
}
