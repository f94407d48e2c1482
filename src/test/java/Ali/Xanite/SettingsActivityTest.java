/*
 * Drives the settings screen through its own views: it clicks toggle buttons by tag, sets switches
 * and sliders, and fires dropdown listeners. It then presses save, reset or back and checks the
 * stored preferences, the toasts and a newly opened screen. Further tests cover controls that
 * depend on each other, the unsaved-changes dialog, a language change that recreates the activity,
 * cache clearing that must spare app data, exporting a debug log through a document picker, and
 * removing crash reports. The activity, prefs and controller fields and the open, tap, press,
 * idle, waitFor and answerPicker helpers are inherited. open must run before any helper that reads
 * activity.
 */
package Ali.Xanite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.green.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The settings screen's controls, save / reset, cache and diagnostics. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends SettingsTestSupport {
    /**
     * The tag is the value the group stands for, e.g. "opengl". Idling afterwards lets the group's
     * listeners update dependent views before the test checks them.
     */
    void checkTag(int groupId, String tag) {
        MaterialButtonToggleGroup group = activity.findViewById(groupId);
        group.findViewWithTag(tag).performClick();
        idle();
    }

    String checkedTag(int groupId) {
        // Reads the group through the screen's own checkedValue, so the assertion compares the
        // same string the screen reports.
        return SettingsActivity.checkedValue(activity.findViewById(groupId), null);
    }

    void pickDropdown(int id, int position) {
        AutoCompleteTextView dropdown = activity.findViewById(id);
        // The listener is fired directly with null parent and view, and the field text is not set.
        // Assertions depend only on what the listener does.
        dropdown.getOnItemClickListener().onItemClick(null, null, position, position);
        idle();
    }

    @Test
    public void saveStoresTheControlsAndAReopenedScreenShowsThem() {
        open();
        checkTag(R.id.toggle_renderer, "opengl");
        ((MaterialSwitch) activity.findViewById(R.id.switch_show_fps)).setChecked(true);
        ((SeekBar) activity.findViewById(R.id.seek_controller_opacity)).setProgress(50);
        pickDropdown(R.id.dropdown_refresh_rate, 2);
        tap(R.id.btn_save_settings);

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("opengl", prefs.getString("setting_gpu_mode", null));
        assertTrue(prefs.getBoolean("show_fps", false));
        // Slider progress 50 is stored as 0.5, i.e. progress divided by 100.
        assertEquals(0.5f, prefs.getFloat("setting_controller_opacity", 0), 0.001);
        // The refresh rate is stored by its enum constant name.
        assertEquals("HZ_50", prefs.getString("setting_refresh_rate", null));
        // The default 480p switch and the 50 Hz choice, packed as video flags.
        assertEquals(RefreshRate.HZ_50.refreshRate | 0x80000, prefs.getInt("setting_video_flags", 0));

        // A new instance, so the checks below come from the saved preferences.
        open();
        assertEquals("opengl", checkedTag(R.id.toggle_renderer));
        assertTrue(((MaterialSwitch) activity.findViewById(R.id.switch_show_fps)).isChecked());
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.seek_controller_opacity)).getProgress());
        assertEquals(activity.getString(R.string.settings_refresh_rate_50), text(R.id.dropdown_refresh_rate));
    }

    @Test
    public void resetPutsTheDefaultsBackIntoTheControls() {
        // Non-default values are stored first, so reset has to overwrite both the loaded and the
        // stored state.
        prefs.edit().putString("setting_gpu_mode", "opengl").putBoolean("perf_hud", false).commit();
        open();
        pickDropdown(R.id.dropdown_aspect_ratio, 1);
        tap(R.id.btn_reset_settings);

        // Unlike save, reset leaves the screen open.
        assertFalse(activity.isFinishing());
        assertEquals("vulkan", checkedTag(R.id.toggle_renderer));
        assertTrue(((MaterialSwitch) activity.findViewById(R.id.switch_perf_hud)).isChecked());
        assertEquals(ScreenMode.NORMAL, activity.selectedAspectRatio);
        // 85 is the default opacity progress restored by reset.
        assertEquals(85, ((SeekBar) activity.findViewById(R.id.seek_controller_opacity)).getProgress());
    }

    @Test
    public void leavingWithUnsavedChangesAsksAndDiscardKeepsTheStoredValues() {
        prefs.edit().putString("setting_gpu_mode", "opengl").commit();
        open();
        // Nothing differs from storage, so back finishes without a dialog.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("nothing changed: it just leaves", activity.isFinishing());

        open();
        // The stored value is "opengl", so checking "vulkan" makes the screen differ from storage.
        checkTag(R.id.toggle_renderer, "vulkan");
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.settings_unsaved_title), dialogTitle());
        // The negative button discards: the screen closes and the stored "opengl" is kept.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals("opengl", prefs.getString("setting_gpu_mode", null));
    }

    @Test
    public void theFrameLimitGroupHidesItsSubOptions() {
        open();
        View options = activity.findViewById(R.id.layout_frame_rate_options);
        assertEquals(View.VISIBLE, options.getVisibility());
        checkTag(R.id.toggle_frame_limit, "off");
        assertEquals(View.GONE, options.getVisibility());
        checkTag(R.id.toggle_frame_limit, "on");
        assertEquals(View.VISIBLE, options.getVisibility());
    }

    @Test
    public void theOpacityLabelFollowsItsSliderAndSwitch() {
        open();
        SeekBar seek = activity.findViewById(R.id.seek_controller_opacity);
        // Progress 40 is shown as "0.40": progress over 100 with two decimals.
        seek.setProgress(40);
        assertEquals("0.40", text(R.id.tv_controller_opacity));
        ((MaterialSwitch) activity.findViewById(R.id.switch_touch_controls)).setChecked(false);
        // With touch controls off, the label reads the "off" string and the slider is disabled.
        assertEquals(activity.getString(R.string.settings_off), text(R.id.tv_controller_opacity));
        assertFalse(seek.isEnabled());
    }

    @Test
    public void pickingALanguageRecreatesTheScreenInIt() {
        open();
        int german = 0;
        // Finds the position of the "de" entry in the supported-locale list. The cast reads code
        // from each entry, and the loop assumes "de" is in the list.
        while (!((LocaleOption) LocaleManager.SUPPORTED_LOCALES.get(german)).code.equals("de")) {
            german++;
        }
        pickDropdown(R.id.dropdown_language, german);
        assertEquals("de", prefs.getString("app_locale", null));
        // The controller now holds the recreated activity, which must be a new instance running in
        // German.
        SettingsActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        assertEquals("de", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The rebuilt dropdowns list every option and store the one tapped.
        AutoCompleteTextView orientation = recreated.findViewById(R.id.dropdown_ui_orientation);
        // Lets posted main-thread work finish before the adapter is counted.
        idle();
        assertEquals(UiOrientation.values().length, orientation.getAdapter().getCount());
        int reversed = 0;
        // The entry is found by its German label, since the recreated screen lists translated
        // text.
        while (!orientation.getAdapter().getItem(reversed).equals(recreated.getString(R.string.settings_orientation_reverse_landscape))) {
            reversed++;
        }
        orientation.getOnItemClickListener().onItemClick(null, null, reversed, reversed);
        // The choice is stored by its lowercase key, not by its label.
        assertEquals("reverse_landscape", prefs.getString("setting_ui_orientation", null));
    }

    @Test
    public void clearCacheDeletesTheCachesKeepsTheDataAndCountsIt() throws Exception {
        open();
        // Empties the three cache folders first, so the count in the toast covers only the files
        // made here. getExternalCacheDir can return null, hence the check.
        for (File dir : new File[]{activity.getCacheDir(), activity.getCodeCacheDir(), activity.getExternalCacheDir()}) {
            if (dir != null) {
                kotlin.io.FilesKt.deleteRecursively(dir);
                dir.mkdirs();
            }
        }
        File files = activity.getFilesDir();
        // Four cache files (two in the cache folder, one of them in a subfolder, plus downloaded
        // covers and the disc-format cache) and three data files, one inside the GPU driver
        // folder.
        File[] caches = {new File(activity.getCacheDir(), "a.tmp"), new File(activity.getCacheDir(), "sub/b.tmp"),
            new File(files, "downloaded_covers/c.jpg"), new File(files, "disc_format_cache.tsv")};
        File[] data = {new File(files, "gpu_driver/meta.json"), new File(files, "license.bin"), new File(files, "hdd.img")};
        for (File file : concat(caches, data)) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1});
        }
        tap(R.id.btn_clear_cache);
        // Confirms the clear-cache dialog.
        press(DialogInterface.BUTTON_POSITIVE);

        for (File file : caches) {
            assertFalse(file + " kept", file.exists());
        }
        for (File file : data) {
            assertTrue(file + " deleted", file.exists());
        }
        // The toast counts 4, the number of files in caches. The subfolders are not counted.
        assertEquals(activity.getString(R.string.settings_clear_cache_success, 4), ShadowToast.getTextOfLatestToast());
    }

    static File[] concat(File[] a, File[] b) {
        // copyOf pads the copy with nulls up to the combined length, and arraycopy then fills that
        // tail with b.
        File[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void aDebugCaptureWritesALogThatExportCopiesToThePickedFile() throws Exception {
        open();
        // Turning the switch on starts a capture that is not ready at once. waitFor polls until a
        // writer exists before anything is logged.
        tap(R.id.switch_debug_log);
        waitFor(() -> DebugLog.activeWriter != null);
        // Level "W" and tag "SettingsTest" show up in the log as "W/SettingsTest: marker 42".
        DebugLog.write("W", "SettingsTest", "marker 42", null);

        File out = new File(activity.getCacheDir(), "exported.txt");
        tap(R.id.btn_export_debug_log);
        // The intent's data URI is the file the user picks.
        answerPicker(new Intent().setData(Uri.fromFile(out)));
        assertEquals(activity.getString(R.string.settings_export_debug_log_success), ShadowToast.getTextOfLatestToast());
        String log = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // The exported log must hold both the capture's start line and the entry written above.
        assertTrue(log, log.contains("capture started"));
        assertTrue(log, log.contains("W/SettingsTest: marker 42"));
    }

    @Test
    public void exportingBeforeAnyCaptureReportsTheFailure() {
        open();
        // Deleting the log file means no capture exists, so the export has nothing to copy.
        DebugLog.logFile(activity).delete();
        tap(R.id.btn_export_debug_log);
        answerPicker(new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "none.txt"))));
        // The failure toast carries the reason text as its argument.
        assertEquals(activity.getString(R.string.settings_export_debug_log_failed, "No debug log has been captured yet."), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingCrashLogsRemovesJustTheCrashReports() throws Exception {
        File dir = AppStorage.diagnosticsDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        // Files named crash-* and native-crash-* count as crash reports. The session report and
        // the debug log must survive the clear.
        String[] crashes = {"crash-1.txt", "native-crash-2.txt"};
        String[] others = {"session-3.txt", DebugLog.FILE_NAME};
        for (String name : concatNames(crashes, others)) {
            Files.write(new File(dir, name).toPath(), new byte[]{1});
        }
        // A stored pointer to a crash report, which clearing must remove.
        prefs.edit().putString("last_seen_crash_path", "crash-1.txt").commit();
        open();
        // Two crash files are counted. The other two files are not.
        assertEquals(activity.getString(R.string.settings_crash_logs_status, 2), text(R.id.tv_crash_log_status));

        tap(R.id.btn_clear_crash_logs);
        for (String name : crashes) {
            assertFalse(new File(dir, name).exists());
        }
        for (String name : others) {
            assertTrue(new File(dir, name).exists());
        }
        assertEquals(activity.getString(R.string.settings_crash_logs_status, 0), text(R.id.tv_crash_log_status));
        assertFalse(activity.findViewById(R.id.btn_clear_crash_logs).isEnabled());
        assertFalse(prefs.contains("last_seen_crash_path"));
        // The remaining session file is counted as one session issue.
        assertEquals(activity.getString(R.string.settings_session_issues_status, 1), text(R.id.tv_session_issue_status));
    }

    static String[] concatNames(String[] a, String[] b) {
        // Same padding-then-copy approach as concat, for names.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
