/*
 * Tests the emulator options list on the settings screen, which is built from the main TOML config
 * file under AppPaths and writes each change back to that file at once, with no save button. Each
 * test initialises AppEnvironment and deletes the base folder, so the first screen starts from
 * defaults. Rows are found by their label. Assertions either look for shown text in a row or
 * search the config text for a substring, so they depend on the exact line format the writer
 * produces.
 */
package Ali.Xanite;

import static Ali.Xanite.XboxLiveTestSupport.find;
import static Ali.Xanite.XboxLiveTestSupport.findText;
import static Ali.Xanite.XboxLiveTestSupport.latestDialog;
import static Ali.Xanite.XboxLiveTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.green.R;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import app.paths.AppPaths;
import kotlin.io.FilesKt;
import app.paths.AppEnvironment;

/** The emulator settings list of the settings screen, backed by the main TOML config. */
@RunWith(RobolectricTestRunner.class)
public class SettingsConfigListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Initialised before any AppPaths call in the test.
        AppEnvironment.init(context);
        // Removes any config or logs left under the base folder, so the list starts from defaults.
        FilesKt.deleteRecursively(AppPaths.getBaseDir());
    }

    private ViewGroup openList() {
        // A new activity on each call, so a second list shows what was read back from the file.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return activity.findViewById(R.id.settings_config_list);
    }

    private static String mainConfig() throws Exception {
        // Reads the whole config as UTF-8 text.
        return new String(Files.readAllBytes(AppPaths.getMainConfigFile().toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void theListShowsTheDefaultsAndEachControlWritesTheConfigThatANewScreenReads() throws Exception {
        ViewGroup list = openList();
        assertNotNull(findText(list, "RENDERING"));
        MaterialSwitch mute = find(row(list, "Mute"), MaterialSwitch.class);
        assertFalse(mute.isChecked());
        // The default is 16 queued frames.
        assertNotNull(findText(row(list, "Apu max queued frames"), "16"));
        assertNotNull(findText(row(list, "Apu"), "AAudio"));
        assertNotNull(findText(row(list, "Time scalar"), "Normal"));
        assertNotNull(findText(row(list, "User language"), "English"));

        mute.performClick();
        SeekBar frames = find(row(list, "Apu max queued frames"), SeekBar.class);
        // The listener is fired directly with progress 8 from the user. The config then holds 12,
        // so the stored number is not the raw slider position.
        shadowOf(frames).getOnSeekBarChangeListener().onProgressChanged(frames, 8, true);
        // Tapping a choice row opens a list dialog. Item 1 is stored as 'opensles' and shown as
        // "OpenSL ES".
        row(list, "Apu").performClick();
        ListView options = latestDialog().getListView();
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // Idles so the dialog's click is handled before the next row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        row(list, "Time scalar").performClick();
        options = latestDialog().getListView();
        // Item 2 of the time-scalar choices is shown as "Double speed" when read back.
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mainConfig().contains("mute = true"));
        assertTrue(mainConfig().contains("apu_max_queued_frames = 12"));
        assertTrue(mainConfig().contains("apu = 'opensles'"));

        // A fresh screen reads every value back from the written file.
        ViewGroup again = openList();
        assertTrue(find(row(again, "Mute"), MaterialSwitch.class).isChecked());
        assertNotNull(findText(row(again, "Apu max queued frames"), "12"));
        assertNotNull(findText(row(again, "Apu"), "OpenSL ES"));
        assertNotNull(findText(row(again, "Time scalar"), "Double speed"));
    }

    @Test
    public void theDumpSessionLogsRowZipsTheEmulatorLogsIntoDownloads() throws Exception {
        File logs = new File(AppPaths.getBaseDir(), "logs");
        logs.mkdirs();
        // Writes the log into the logs folder under the base path, which the dump gathers.
        FilesKt.writeText(new File(logs, "emulator.log"), "booted", kotlin.text.Charsets.UTF_8);
        ViewGroup list = openList();

        find(row(list, "Dump session logs"), MaterialButton.class).performClick();

        // Looks in public Downloads for files starting "session-logs-". Exactly one is expected
        // after a single tap.
        File[] zips = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .listFiles((dir, name) -> name.startsWith("session-logs-"));
        assertEquals(1, zips.length);
        try (ZipFile zip = new ZipFile(zips[0])) {
            // The entry is stored by its bare file name, without the logs folder.
            assertNotNull(zip.getEntry("emulator.log"));
        }
        assertEquals("Logs saved to " + zips[0].getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMalformedMainConfigIsReplacedByTheDefaultsInsteadOfCrashing() throws Exception {
        AppPaths.getMainConfigFile().getParentFile().mkdirs();
        // An unclosed table header and a key with no value, so the file can't be parsed.
        FilesKt.writeText(AppPaths.getMainConfigFile(), "[APU\nmute = ", kotlin.text.Charsets.UTF_8);

        ViewGroup list = openList();

        // The screen still opens, showing the default mute (off), and the config file is rewritten
        // with defaults, including the [APU] table.
        assertFalse(find(row(list, "Mute"), MaterialSwitch.class).isChecked());
        assertTrue(mainConfig().contains("[APU]"));
    }
}
