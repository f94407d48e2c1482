/*
 * Checks that a choice made on the per-game settings screen is stored under that game's own key,
 * overrides the global value only when the emulator screen starts that game, and is dropped by
 * reset or by picking the global entry. Each test clears the per-game file and sets the global
 * frame rate to "60", so a game's own value ("30") is easy to tell apart from the global one.
 * Results are read back three ways: the raw preference, the dropdown text of a freshly built
 * screen, and the value after a flag in MainActivity.getArguments(). Every helper builds a new
 * activity, so what it sees comes from storage and not from an earlier instance's memory.
 */
package Ali.Xanite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.green.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** An original-Xbox game's own settings, and the emulator screen reading them. */
@RunWith(RobolectricTestRunner.class)
public class PerGameSettingsActivityTest {
    /**
     * Shared by every helper, so the screens, PerGameSettingsStore and the assertions all read the
     * same preference files.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences perGame;

    @Before
    public void setUp() {
        perGame = context.getSharedPreferences(PerGameSettingsStore.PREFS, Context.MODE_PRIVATE);
        // commit writes at once, so the cleared state is in place before any activity is built.
        perGame.edit().clear().commit();
        context.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit().clear()
            .putString("setting_frame_rate", "60").commit();
    }

    /**
     * setup() takes the activity through create, start and resume. The relative path is what
     * selects the game's key prefix. The title is always the same here.
     */
    private PerGameSettingsActivity open(String relativePath) {
        Intent intent = new Intent(context, PerGameSettingsActivity.class)
            .putExtra(PerGameSettingsActivity.EXTRA_GAME_TITLE, "Halo")
            .putExtra(PerGameSettingsActivity.EXTRA_RELATIVE_PATH, relativePath);
        return Robolectric.buildActivity(PerGameSettingsActivity.class, intent).setup().get();
    }

    private static void choose(PerGameSettingsActivity activity, int dropdownId, int position) {
        AutoCompleteTextView dropdown = activity.findViewById(dropdownId);
        // Fires the item-click listener directly, skipping the popup, with the position also used
        // as the id and with null parent and view.
        dropdown.getOnItemClickListener().onItemClick(null, null, position, position);
        // Puts the chosen label in the field as a tap would. The false argument keeps the text
        // change from starting filtering.
        dropdown.setText(dropdown.getAdapter().getItem(position).toString(), false);
    }

    private static String shown(PerGameSettingsActivity activity, int dropdownId) {
        return ((AutoCompleteTextView) activity.findViewById(dropdownId)).getText().toString();
    }

    /** The value the emulator screen hands the core for a setting when it starts this game. */
    private String emulatorArgument(String relativePath, String argument) {
        // The DVD URI is built from the same relative path that is passed on its own, so both
        // extras name one game.
        Intent intent = new Intent(context, MainActivity.class)
            .putExtra(MainActivity.EXTRA_DVD_URI, "file:///games/" + relativePath)
            .putExtra(MainActivity.EXTRA_RELATIVE_PATH, relativePath);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        List<String> args = Arrays.asList(controller.get().getArguments());
        // Each call tears down its MainActivity, so repeated calls in one test don't leave earlier
        // instances running.
        controller.pause().stop().destroy();
        // Returns the element after the flag. A missing flag gives index -1, so get(0) returns the
        // first argument.
        return args.get(args.indexOf(argument) + 1);
    }

    private static String globalShown(PerGameSettingsActivity activity, int inputLayoutId) {
        // The screen shows the global value in the input layout's helper text, e.g. "Global:
        // OpenGL".
        return ((TextInputLayout) activity.findViewById(inputLayoutId)).getHelperText().toString();
    }

    @Test
    public void aChoiceSavedForOneGameStaysThatGamesAndResetDropsIt() {
        PerGameSettingsActivity activity = open("Halo/halo.iso");
        // Position 2 of the frame-rate dropdown is the 30 FPS entry: it is stored as "30" and
        // shown as "30 FPS".
        choose(activity, R.id.per_game_frame_rate, 2);
        activity.findViewById(R.id.per_game_save).performClick();
        // Runs posted main-thread work before the toast and the finishing state are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Settings saved for this game.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The key is the game's path prefix joined to the global preference name, so a per-game
        // entry reuses the global key names.
        String key = PerGameSettingsStore.buildKey(PerGameSettingsStore.prefixFor("Halo/halo.iso"), "setting_frame_rate");
        assertEquals("30", perGame.getString(key, null));
        assertEquals("30 FPS", shown(open("Halo/halo.iso"), R.id.per_game_frame_rate));
        // The emulator runs this game at its own value, another game at the global one.
        assertEquals("30", emulatorArgument("Halo/halo.iso", "-frame_rate"));
        // No value is stored under this path's prefix, so the global "60" is used.
        assertEquals("60", emulatorArgument("Other.iso", "-frame_rate"));
        assertEquals("Global setting", shown(open("Other.iso"), R.id.per_game_frame_rate));

        // Reset is pressed on a new instance, so it works from stored data alone.
        open("Halo/halo.iso").findViewById(R.id.per_game_reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(perGame.getString(key, null));
        assertEquals("Global setting", shown(open("Halo/halo.iso"), R.id.per_game_frame_rate));
    }

    @Test
    public void savingKeepsTheOtherChoicesAndTheGlobalChoiceRemovesAValue() {
        PerGameSettingsActivity activity = open("game.iso");
        // CPU position 2 is stored as "interpreter". The GPU choice is saved with it and is
        // overwritten below.
        choose(activity, R.id.per_game_cpu, 2);
        choose(activity, R.id.per_game_gpu, 2);
        activity.findViewById(R.id.per_game_save).performClick();

        // The reopened screen loads the stored CPU choice, so the second save writes it again
        // unchanged.
        activity = open("game.iso");
        // Position 0 is the global entry. Saving it removes the GPU key instead of storing a
        // value.
        choose(activity, R.id.per_game_gpu, 0);
        activity.findViewById(R.id.per_game_save).performClick();

        assertEquals("interpreter", PerGameSettingsStore.get(context, "game.iso", "setting_cpu_mode"));
        assertNull(PerGameSettingsStore.get(context, "game.iso", "setting_gpu_mode"));
        // With the game's GPU key gone, the global default "vulkan" reaches the core.
        assertEquals("vulkan", emulatorArgument("game.iso", "-gpu"));
    }

    @Test
    public void theGameAndThisScreenReadTheSettingsScreensKeysValuesAndDefaults() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Nothing saved yet: the game runs with what the settings screen shows.
        String[] arguments = {"-gpu", "-frame_rate", "-cpu", "-audio", "-input", "-log"};
        int[] groups = {R.id.toggle_renderer, R.id.toggle_frame_rate, R.id.toggle_cpu_mode, R.id.toggle_audio_mode, R.id.toggle_input_mode, R.id.toggle_log_level};
        for (int i = 0; i < arguments.length; i++) {
            // For each flag, the value handed to the core must equal the checked button in the
            // matching settings group. The flag name is used as the failure message.
            assertEquals(arguments[i], SettingsActivity.checkedValue(settings.findViewById(groups[i]), null), emulatorArgument("game.iso", arguments[i]));
        }
        // OpenGL and HLE picked there reach the game, and this screen shows them by their labels.
        ((MaterialButtonToggleGroup) settings.findViewById(R.id.toggle_renderer)).findViewWithTag("opengl").performClick();
        ((MaterialButtonToggleGroup) settings.findViewById(R.id.toggle_audio_mode)).findViewWithTag("hle").performClick();
        // The save writes the OpenGL and HLE choices to the global preferences that both the
        // emulator screen and the per-game screen read.
        settings.findViewById(R.id.btn_save_settings).performClick();
        assertEquals("opengl", emulatorArgument("game.iso", "-gpu"));
        assertEquals("hle", emulatorArgument("game.iso", "-audio"));
        PerGameSettingsActivity activity = open("game.iso");
        assertEquals("Global: OpenGL", globalShown(activity, R.id.per_game_gpu_layout));
        assertEquals("Global: HLE", globalShown(activity, R.id.per_game_audio_layout));
    }
}
