/*
 * Edits the emulator's global settings in xaniteog_prefs and hosts the file tools that sit beside
 * them. onCreate binds the views through parallel key, default and id tables, wires the listeners,
 * and ends with reloadSettings. reloadSettings fills the controls and records controlState in
 * savedState. Save writes the same controls and refreshes savedState, and leave compares the two
 * to decide whether to ask before closing. Dropdown choices are kept in the selected* fields
 * rather than read from views. Import, export and dashboard work starts through the
 * ActivityResultLaunchers, and the busy flags disable buttons or ignore repeat starts while a job
 * runs.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.renrivio.haku_x.GpuDriverHelper;

import kotlin.Pair;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The settings screen: tabs of controls saved into xaniteog_prefs by Save, the unsaved-changes
 * dialog, music volume, language and orientations (applied at once), emulator files, GPU driver,
 * HDD tools, dashboard import, cache and diagnostics. The listeners in this package do the work;
 * this class holds the views, the state they share and the file helpers they call.
 */
public final class SettingsActivity extends BaseGamepadActivity {
    /** The order SortOrderComparator kind 4 sorts strings by. */
    public static final List SORT_ORDER = Collections.emptyList();

    /** Keys and defaults of the ten toggle groups in saveSettings order; each button's tag is its value. */
    static final String[] GROUP_KEYS = {"setting_gpu_mode", "setting_resolution_scale", "setting_display_fit", "setting_frame_limit", "setting_frame_rate", "setting_system_memory", "setting_cpu_mode", "setting_audio_mode", "setting_input_mode", "setting_log_level"};
    /**
     * GROUP_KEYS, GROUP_DEFAULTS and GROUP_IDS are parallel, so index i of each describes one
     * toggle group. An entry added to one table must be added to all three at the same position.
     */
    static final String[] GROUP_DEFAULTS = {"vulkan", "1", "scale", "on", "60", "64", "jit", "dsp", "auto", "off"};
    /**
     * Each button inside a group carries its value as its view tag; checkValue and checkedValue
     * match against that tag.
     */
    static final int[] GROUP_IDS = {R.id.toggle_renderer, R.id.toggle_resolution_scale, R.id.toggle_display_fit, R.id.toggle_frame_limit, R.id.toggle_frame_rate, R.id.toggle_system_memory, R.id.toggle_cpu_mode, R.id.toggle_audio_mode, R.id.toggle_input_mode, R.id.toggle_log_level};
    /** The thirteen switches in saveSettings order; the opacity slider follows the fourth. */
    static final String[] SWITCH_KEYS = {"show_fps", "perf_hud", "setting_vibration", "setting_touch_controls", "setting_skip_boot_animation", "setting_vsync", "setting_shader_cache", "setting_network_enable", "setting_video_480p", "setting_video_720p", "setting_video_1080i", "setting_keep_screen_on", "setting_pause_in_background"};
    /**
     * Parallel to SWITCH_KEYS and SWITCH_IDS. Index 3, the touch controls switch, is the one that
     * enables the opacity slider.
     */
    static final boolean[] SWITCH_DEFAULTS = {false, true, true, true, false, true, true, false, true, false, false, true, true};
    static final int[] SWITCH_IDS = {R.id.switch_show_fps, R.id.switch_perf_hud, R.id.switch_vibration, R.id.switch_touch_controls, R.id.switch_skip_boot_animation, R.id.switch_vsync, R.id.switch_shader_cache, R.id.switch_network, R.id.switch_video_480p, R.id.switch_video_720p, R.id.switch_video_1080i, R.id.switch_keep_screen_on, R.id.switch_pause_in_background};
    /**
     * In slider percent; it is stored as a 0 to 1 float, so 85 becomes 0.85f.
     */
    static final int DEFAULT_OPACITY = 85;
    /**
     * Index 0 of AV_PACKS and CONSOLE_LANGUAGES is the fallback for an unknown stored value. Their
     * order must match avPackOptions and consoleLanguageOptions, because showVideoChoices picks a
     * label by index.
     */
    static final String[] AV_PACKS = {"hdtv", "composite", "svideo", "scart", "vga"};
    /**
     * Each value also names its label resource, settings_console_language_<value>, which onCreate
     * looks up by name. A name with no such string resource gets id 0.
     */
    static final String[] CONSOLE_LANGUAGES = {"english", "japanese", "german", "french", "spanish", "italian", "korean", "chinese", "portuguese"};
    /** The emulator files that import stores in the data folder and export writes out. */
    public static final Iterable<String> exportFileNames = Arrays.asList("mcpx.bin", "flash.bin", "eeprom.bin", "hdd.img");
    /** Entries of the app's data folders that are caches; everything else there is kept. */
    static final List<String> CACHE_ENTRIES = Arrays.asList("downloaded_covers", "disc_format_cache.tsv", "xiso-convert", "shader_cache");

    /**
     * Position i of these lists must hold the enum constant whose ordinal is i, because
     * showVideoChoices picks the label with rate.ordinal() and mode.ordinal().
     */
    public final List refreshRateOptions = Arrays.asList(new RefreshRateOption(RefreshRate.DEFAULT, R.string.settings_refresh_rate_default), new RefreshRateOption(RefreshRate.HZ_60, R.string.settings_refresh_rate_60), new RefreshRateOption(RefreshRate.HZ_50, R.string.settings_refresh_rate_50));
    public final List aspectRatioOptions = Arrays.asList(new ModeOption(ScreenMode.NORMAL, R.string.settings_aspect_normal), new ModeOption(ScreenMode.WIDESCREEN, R.string.settings_aspect_widescreen), new ModeOption(ScreenMode.LETTERBOX, R.string.settings_aspect_letterbox));
    public final List avPackOptions = Arrays.asList(new AvPackOption(AV_PACKS[0], R.string.settings_av_pack_hdtv), new AvPackOption(AV_PACKS[1], R.string.settings_av_pack_composite), new AvPackOption(AV_PACKS[2], R.string.settings_av_pack_svideo), new AvPackOption(AV_PACKS[3], R.string.settings_av_pack_scart), new AvPackOption(AV_PACKS[4], R.string.settings_av_pack_vga));
    /**
     * Filled in onCreate from CONSOLE_LANGUAGES and from the two orientation enums' values(),
     * before any dropdown is built from them.
     */
    public final List consoleLanguageOptions = new ArrayList();
    public final List uiOrientationOptions = new ArrayList();
    public final List gameOrientationOptions = new ArrayList();
    /**
     * The current dropdown choices. Save, controlState and the video flags read these fields
     * rather than the dropdown text, and showVideoChoices keeps the fields and the text in step.
     */
    public RefreshRate selectedRefreshRate = RefreshRate.DEFAULT;
    public ScreenMode selectedAspectRatio = ScreenMode.NORMAL;
    public String selectedAvPack = AV_PACKS[0];
    public String selectedConsoleLanguage = CONSOLE_LANGUAGES[0];
    /**
     * onCreate replaces these with the stored orientation; a missing or unmatched stored value
     * leaves FOLLOW_DEVICE.
     */
    public UiOrientation uiOrientation = UiOrientation.FOLLOW_DEVICE;
    public Orientation gameOrientation = Orientation.FOLLOW_DEVICE;

    /**
     * importing, exporting and changingSaveHdd disable the import, export and save HDD buttons
     * through refreshBusyState. importingDashboard makes runOnHdd ignore a second start, and
     * hddInitRunning keeps the HDD init button disabled.
     */
    public boolean importing;
    public boolean exporting;
    public boolean changingSaveHdd;
    public boolean importingDashboard;
    public boolean hddInitRunning;
    public TextView tvHddToolsStatus;
    public View btnImportDashboard;
    /**
     * Filled in onCreate in the order of GROUP_IDS and SWITCH_IDS, so groups[i] matches
     * GROUP_KEYS[i] and switches[i] matches SWITCH_KEYS[i].
     */
    MaterialButtonToggleGroup[] groups;
    MaterialSwitch[] switches;
    SeekBar opacitySeek;
    TextView opacityLabel;
    View frameRateOptions;
    /**
     * The controlState string at the last load or successful save; leave compares against it.
     */
    String savedState;

    /**
     * Registered in field initialisers, which run during construction, before the activity starts,
     * as registerForActivityResult requires. Each SettingsUriHandler gets its own kind number from
     * 0 to 7, which tells the handler which pick it is handling.
     */
    public final ActivityResultLauncher<String[]> gpuDriverPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new SettingsUriHandler(this, 0));
    public final ActivityResultLauncher<String[]> zipPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new SettingsUriHandler(this, 1));
    public final ActivityResultLauncher<Uri> folderPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), new SettingsUriHandler(this, 2));
    public final ActivityResultLauncher<String> debugLogExportLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument("text/plain"), new SettingsUriHandler(this, 3));
    public final ActivityResultLauncher<String[]> archivePickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new SettingsUriHandler(this, 4));
    /**
     * OpenMultipleDocuments returns a list of uris; the other launchers here return a single uri
     * or null.
     */
    public final ActivityResultLauncher<String[]> filePickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(), new SettingsUriHandler(this, 5));
    public final ActivityResultLauncher<Uri> exportFolderLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), new SettingsUriHandler(this, 6));
    public final ActivityResultLauncher<String[]> saveHddPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new SettingsUriHandler(this, 7));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        groups = new MaterialButtonToggleGroup[GROUP_IDS.length];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = findViewById(GROUP_IDS[i]);
        }
        switches = new MaterialSwitch[SWITCH_IDS.length];
        for (int i = 0; i < switches.length; i++) {
            switches[i] = findViewById(SWITCH_IDS[i]);
        }
        opacitySeek = findViewById(R.id.seek_controller_opacity);
        opacityLabel = findViewById(R.id.tv_controller_opacity);
        frameRateOptions = findViewById(R.id.layout_frame_rate_options);
        tvHddToolsStatus = findViewById(R.id.tv_hdd_tools_status);
        btnImportDashboard = findViewById(R.id.btn_import_dashboard);
        // The label id is found by name at run time; a language without a matching string resource
        // gets id 0.
        for (int i = 0; i < CONSOLE_LANGUAGES.length; i++) {
            consoleLanguageOptions.add(new ConsoleLanguageOption(CONSOLE_LANGUAGES[i], getResources().getIdentifier("settings_console_language_" + CONSOLE_LANGUAGES[i], "string", getPackageName())));
        }
        for (UiOrientation orientation : UiOrientation.values()) {
            // orientationLabel turns the constant's name into a string resource id, so the label
            // follows the enum name.
            uiOrientationOptions.add(new UiOrientationOption(orientation, orientationLabel(orientation.name())));
        }
        for (Orientation orientation : Orientation.values()) {
            gameOrientationOptions.add(new GameOrientationOption(orientation, orientationLabel(orientation.name())));
        }

        // panels and tabs are parallel lists: tab i belongs to panel i, and selectTab relies on
        // that.
        List<View> panels = Arrays.asList(findViewById(R.id.panel_general), findViewById(R.id.panel_video), findViewById(R.id.panel_emulator), findViewById(R.id.panel_storage), findViewById(R.id.panel_diagnostics));
        List<View> tabs = Arrays.asList(findViewById(R.id.tab_general), findViewById(R.id.tab_video), findViewById(R.id.tab_emulator), findViewById(R.id.tab_storage), findViewById(R.id.tab_diagnostics));
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setOnClickListener(new ImportChooserListener(i, panels, tabs));
        }
        // Opens on the first tab, General; selectTab hides the other four panels.
        selectTab(0, panels, tabs);

        // Keeps opacityLabel in step while the slider moves.
        opacitySeek.setOnSeekBarChangeListener(new SeekBarLabelListener(opacityLabel, 1));
        // switches[3] is touch controls, and toggling it refreshes the opacity slider and label
        // the way updateSliderState does.
        switches[3].setOnCheckedChangeListener(new SettingsToggleListener(opacityLabel, this, opacitySeek, switches[3]));
        // Frame limit (groups[3]) decides whether the frame rate options and group (groups[4]) are
        // shown, as in syncToggleGroupWithSubOptions.
        groups[3].addOnButtonCheckedListener(new ToggleGroupSyncListener(groups[3], frameRateOptions, groups[4]));
        // Save (action 0) and Reset (action 1) get handlers holding every control, in saveSettings
        // parameter order.
        findViewById(R.id.btn_save_settings).setOnClickListener(controlsClick(0));
        findViewById(R.id.btn_reset_settings).setOnClickListener(controlsClick(1));

        MaterialButtonToggleGroup console = findViewById(R.id.toggle_console_mode);
        // The current mode is checked before the listener is added, so this initial check does not
        // run the listener.
        console.check(Xbox360Library.getConsoleMode(this) == FeatureFlags.XBOX360 ? R.id.btn_console_x360 : R.id.btn_console_xbox);
        console.addOnButtonCheckedListener(new CheckedChangeListener(this, 0));
        List<String> languages = new ArrayList<>();
        int language = 0;
        // Records the saved locale's position while collecting the display names. With no match,
        // position 0 is shown.
        for (Object option : LocaleManager.SUPPORTED_LOCALES) {
            if (((LocaleOption) option).code.equals(LocaleManager.getSavedLocale(this))) {
                language = languages.size();
            }
            languages.add(((LocaleOption) option).displayName);
        }
        dropdown(R.id.dropdown_language, languages, language, 4);
        SharedPreferences prefs = getPrefs();
        // UiOrientation is matched by its prefValue and Orientation by its key, each against the
        // string stored in the prefs.
        for (UiOrientation orientation : UiOrientation.values()) {
            if (orientation.prefValue.equals(prefs.getString("setting_ui_orientation", null))) {
                uiOrientation = orientation;
            }
        }
        for (Orientation orientation : Orientation.values()) {
            if (orientation.key.equals(prefs.getString("setting_game_orientation", null))) {
                gameOrientation = orientation;
            }
        }
        // The orientation dropdowns start at the stored choice by ordinal, which works because
        // their option lists were built from values() in that order. The four video dropdowns
        // start at 0, and showVideoChoices, called from reloadSettings, then sets their real text.
        dropdown(R.id.dropdown_ui_orientation, labels(uiOrientationOptions), uiOrientation.ordinal(), 5);
        dropdown(R.id.dropdown_game_orientation, labels(gameOrientationOptions), gameOrientation.ordinal(), 6);
        // The kind numbers tell SettingsItemClickListener which dropdown it serves: 0 to 3 are
        // refresh rate, aspect, AV pack and console language; 4 to 6 are app language and the two
        // orientations.
        dropdown(R.id.dropdown_refresh_rate, labels(refreshRateOptions), 0, 0);
        dropdown(R.id.dropdown_aspect_ratio, labels(aspectRatioOptions), 0, 1);
        dropdown(R.id.dropdown_av_pack, labels(avPackOptions), 0, 2);
        dropdown(R.id.dropdown_console_language, labels(consoleLanguageOptions), 0, 3);

        MaterialSwitch music = findViewById(R.id.switch_music);
        SeekBar volume = findViewById(R.id.seek_music_volume);
        TextView volumeText = findViewById(R.id.tv_music_volume);
        // Music defaults to on at 55 percent when nothing is stored.
        music.setChecked(prefs.getBoolean("setting_music_enabled", true));
        volume.setProgress(prefs.getInt("setting_music_volume", 55));
        // The label is set before the listener exists, so it starts correct without waiting for a
        // callback.
        updateMusicVolumeText(volumeText, this, volume, music);
        volume.setOnSeekBarChangeListener(new MusicVolumeListener(volumeText, this, volume, music));
        // The music switch is written at once and is not part of controlState, so it never shows
        // in the unsaved-changes check. AmbienceMusic.start runs after the write.
        music.setOnCheckedChangeListener((button, on) -> {
            getPrefs().edit().putBoolean("setting_music_enabled", on).apply();
            updateMusicVolumeText(volumeText, this, volume, music);
            AmbienceMusic.start(this);
        });

        // The action numbers given to confirm run through SettingsClickHandler2 after OK: 1 clears
        // the cache, 2 imports emulator files, 3 resets the GPU driver.
        findViewById(R.id.btn_import_emulator_files).setOnClickListener(v -> confirm(R.string.settings_import_emulator_files, R.string.settings_import_emulator_files_message, 2));
        // A null input opens the folder picker without an initial location.
        findViewById(R.id.btn_export_emulator_files).setOnClickListener(v -> exportFolderLauncher.launch(null));
        findViewById(R.id.btn_install_gpu_driver).setOnClickListener(v -> gpuDriverPickerLauncher.launch(new String[]{"application/zip", "application/octet-stream"}));
        findViewById(R.id.btn_reset_gpu_driver).setOnClickListener(v -> confirm(R.string.settings_gpu_driver_reset, R.string.settings_gpu_driver_reset_message, 3));
        findViewById(R.id.btn_change_save_hdd).setOnClickListener(v -> saveHddPickerLauncher.launch(new String[]{"*/*"}));
        MaterialButton hddInit = findViewById(R.id.btn_initialize_retail_hdd);
        hddInit.setOnClickListener(new ActionOnClickListener(2, this, hddInit));
        btnImportDashboard.setOnClickListener(v -> showDashboardSourceChooser());
        findViewById(R.id.btn_clear_cache).setOnClickListener(v -> confirm(R.string.settings_clear_cache, R.string.settings_clear_cache_message, 1));

        MaterialSwitch debugLog = findViewById(R.id.switch_debug_log);
        // Shows the capture state DebugLog holds now, not a stored preference.
        debugLog.setChecked(DebugLog.enabled);
        debugLog.setOnCheckedChangeListener((button, on) -> {
            if (on) {
                // Turning the switch on starts capture on a new thread with the app context and
                // "settings". Turning it off stops capture on the UI thread.
                new Thread(new DispatchRunnable(4, getApplicationContext(), "settings")).start();
            } else {
                DebugLog.stopCapture();
            }
        });
        findViewById(R.id.btn_export_debug_log).setOnClickListener(v -> debugLogExportLauncher.launch(DebugLog.FILE_NAME));
        TextView crashStatus = findViewById(R.id.tv_crash_log_status);
        MaterialButton clearCrashes = findViewById(R.id.btn_clear_crash_logs);
        // The same button is passed as both clear and other, so the refresh sets it twice. The
        // status counts the diagnostics files that LogFileFilter kind 1 accepts.
        clearCrashes.setOnClickListener(new ActionClickListener(this, crashStatus, clearCrashes, clearCrashes, 0));
        refreshCrashLogStatus(crashStatus, clearCrashes, clearCrashes);
        TextView sessionStatus = findViewById(R.id.tv_session_issue_status);
        MaterialButton clearSessions = findViewById(R.id.btn_clear_session_issues);
        clearSessions.setOnClickListener(new ActionClickListener(this, sessionStatus, clearSessions, clearSessions, 1));
        refreshSessionIssueStatus(sessionStatus, clearSessions, clearSessions);

        // The emulator config list: its rows write the main Xbox 360 config file.
        new SettingsListBuilder(this).build(findViewById(R.id.settings_config_list));

        // Runs after every view and listener is set up. It records savedState from the filled
        // controls, so leave's comparison starts out equal.
        reloadSettings();
        // Back goes through leave, so unsaved changes bring up the dialog instead of closing the
        // screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                leave();
            }
        });
    }

    /**
     * Always the app-wide xaniteog_prefs file, the same file PerGameSettingsStore.resolve falls
     * back to.
     */
    public SharedPreferences getPrefs() {
        return getApplicationContext().getSharedPreferences("xaniteog_prefs", MODE_PRIVATE);
    }

    /** Shows the stored settings in the controls and refreshes every status line. */
    public final void reloadSettings() {
        SharedPreferences prefs = getPrefs();
        for (int i = 0; i < groups.length; i++) {
            // A stored value that matches no button's tag leaves the group as it was.
            checkValue(groups[i], prefs.getString(GROUP_KEYS[i], GROUP_DEFAULTS[i]));
        }
        for (int i = 0; i < switches.length; i++) {
            switches[i].setChecked(prefs.getBoolean(SWITCH_KEYS[i], SWITCH_DEFAULTS[i]));
        }
        // Stored as a 0 to 1 float; times 100 and rounded it gives the percent, so 0.85 becomes
        // 85.
        opacitySeek.setProgress(Math.round(prefs.getFloat("setting_controller_opacity", DEFAULT_OPACITY / 100f) * 100));
        RefreshRate rate = RefreshRate.DEFAULT;
        for (RefreshRate value : RefreshRate.values()) {
            // The last match wins; a missing or unknown name keeps DEFAULT. saveSettings stores
            // name(), so the round trip matches.
            rate = value.name().equals(prefs.getString("setting_refresh_rate", null)) ? value : rate;
        }
        ScreenMode mode = ScreenMode.NORMAL;
        for (ScreenMode value : ScreenMode.values()) {
            mode = value.name().equals(prefs.getString("setting_aspect_ratio", null)) ? value : mode;
        }
        // showVideoChoices replaces an unknown AV pack or language string with index 0.
        showVideoChoices(rate, mode, prefs.getString("setting_av_pack", AV_PACKS[0]), prefs.getString("setting_console_language", CONSOLE_LANGUAGES[0]));
        // Called directly because a listener does not fire when a loaded value equals the current
        // one, and the slider and frame rate options must still match.
        updateSliderState(opacityLabel, this, opacitySeek, switches[3]);
        syncToggleGroupWithSubOptions(groups[3], frameRateOptions, groups[4]);
        // Taken after every control holds its stored value, so the screen starts with no unsaved
        // changes.
        savedState = controlState();
        refreshGpuDriverInfo();
        refreshSaveHddStatus();
        updateHddInitButton(findViewById(R.id.btn_initialize_retail_hdd));
        refreshBusyState();
    }

    /** Leaves the screen, asking first when the controls differ from what is stored. */
    final void leave() {
        // Equal strings mean nothing is unsaved, so the screen closes with a fade.
        if (controlState().equals(savedState)) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }
        // The dialog's Save gets the same controls as the Save button. Discard runs
        // SettingsClickHandler2 action 0, and Cancel only closes the dialog.
        MaterialSwitch[] s = switches;
        MaterialButtonToggleGroup[] g = groups;
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
            .setTitle(R.string.settings_unsaved_title)
            .setMessage(R.string.settings_unsaved_message)
            .setPositiveButton(R.string.settings_save, new SettingsSaveListener(this, g[0], g[1], g[2], g[3], g[4], g[5], g[6], g[7], g[8], g[9], s[0], s[1], s[2], s[3], opacitySeek, s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12]))
            .setNegativeButton(R.string.settings_discard, new SettingsClickHandler2(this, 0))
            .setNeutralButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * Passes the controls in the exact parameter order of saveSettings and resetSettings: s[3],
     * then the opacity slider, then s[4] to s[12].
     */
    private SettingsClickHandler controlsClick(int action) {
        MaterialSwitch[] s = switches;
        MaterialButtonToggleGroup[] g = groups;
        return new SettingsClickHandler(this, g[0], g[1], g[2], g[3], g[4], g[5], g[6], g[7], g[8], g[9], s[0], s[1], s[2], s[3], opacitySeek, s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12], action);
    }

    /** Everything Save stores, as one string, to tell unsaved changes. */
    final String controlState() {
        // Each group and switch adds its value and a comma. The slider progress and the four
        // choices follow without separators, which is enough for an equality test.
        StringBuilder state = new StringBuilder();
        for (MaterialButtonToggleGroup group : groups) {
            // An unchecked group adds an empty value, so it differs from any checked one.
            state.append(checkedValue(group, "")).append(',');
        }
        for (MaterialSwitch toggle : switches) {
            state.append(toggle.isChecked()).append(',');
        }
        return state.append(opacitySeek.getProgress()).append(selectedRefreshRate).append(selectedAspectRatio).append(selectedAvPack).append(selectedConsoleLanguage).toString();
    }

    /** Stores every control in xaniteog_prefs; returns the toast text and its length. */
    public static Pair<Integer, Integer> saveSettings(SettingsActivity activity, MaterialButtonToggleGroup rendererGroup, MaterialButtonToggleGroup resolutionScaleGroup, MaterialButtonToggleGroup displayFitGroup, MaterialButtonToggleGroup frameLimitGroup, MaterialButtonToggleGroup frameRateGroup, MaterialButtonToggleGroup systemMemoryGroup, MaterialButtonToggleGroup cpuModeGroup, MaterialButtonToggleGroup audioModeGroup, MaterialButtonToggleGroup inputModeGroup, MaterialButtonToggleGroup logLevelGroup, MaterialSwitch showFpsSwitch, MaterialSwitch perfHudSwitch, MaterialSwitch vibrationSwitch, MaterialSwitch touchControlsSwitch, SeekBar opacitySeekBar, MaterialSwitch skipBootAnimationSwitch, MaterialSwitch vsyncSwitch, MaterialSwitch shaderCacheSwitch, MaterialSwitch networkSwitch, MaterialSwitch video480pSwitch, MaterialSwitch video720pSwitch, MaterialSwitch video1080iSwitch, MaterialSwitch keepScreenOnSwitch, MaterialSwitch pauseInBackgroundSwitch) throws IOException {
        // Rebuilds the arrays in the order of GROUP_KEYS and SWITCH_KEYS so one loop can write
        // them. The caller must pass the controls in that order.
        MaterialButtonToggleGroup[] groups = {rendererGroup, resolutionScaleGroup, displayFitGroup, frameLimitGroup, frameRateGroup, systemMemoryGroup, cpuModeGroup, audioModeGroup, inputModeGroup, logLevelGroup};
        MaterialSwitch[] switches = {showFpsSwitch, perfHudSwitch, vibrationSwitch, touchControlsSwitch, skipBootAnimationSwitch, vsyncSwitch, shaderCacheSwitch, networkSwitch, video480pSwitch, video720pSwitch, video1080iSwitch, keepScreenOnSwitch, pauseInBackgroundSwitch};
        SharedPreferences.Editor editor = activity.getPrefs().edit();
        for (int i = 0; i < groups.length; i++) {
            // An unchecked group, or a checked button without a tag, stores the key's default.
            editor.putString(GROUP_KEYS[i], checkedValue(groups[i], GROUP_DEFAULTS[i]));
        }
        for (int i = 0; i < switches.length; i++) {
            editor.putBoolean(SWITCH_KEYS[i], switches[i].isChecked());
        }
        // Progress 85 is stored as 0.85f; reloadSettings multiplies it back to 85.
        editor.putFloat("setting_controller_opacity", opacitySeekBar.getProgress() / 100f);
        editor.putString("setting_refresh_rate", activity.selectedRefreshRate.name()).putString("setting_aspect_ratio", activity.selectedAspectRatio.name());
        editor.putString("setting_av_pack", activity.selectedAvPack).putString("setting_console_language", activity.selectedConsoleLanguage);
        // The 480p, 720p and 1080i switches with the aspect and refresh choices, as the console's video flags.
        editor.putInt("setting_video_flags", new VideoSettings(video480pSwitch.isChecked(), video720pSwitch.isChecked(), video1080iSwitch.isChecked(), activity.selectedAspectRatio, activity.selectedRefreshRate).toFlags());
        // commit writes synchronously and returns false on failure, which becomes the IOException
        // here; apply would not report a failure.
        if (!editor.commit()) {
            throw new IOException(activity.getString(R.string.settings_save_failed));
        }
        // Updated only after a successful commit, so leave then sees nothing unsaved.
        activity.savedState = activity.controlState();
        // Returns the toast's text resource and length for the caller to show.
        return new Pair<>(R.string.settings_saved, Toast.LENGTH_SHORT);
    }

    /** Puts the defaults into the controls; Save stores them. */
    public static void resetSettings(SettingsActivity activity, MaterialButtonToggleGroup rendererGroup, MaterialButtonToggleGroup resolutionScaleGroup, MaterialButtonToggleGroup displayFitGroup, MaterialButtonToggleGroup frameLimitGroup, MaterialButtonToggleGroup frameRateGroup, MaterialButtonToggleGroup systemMemoryGroup, MaterialButtonToggleGroup cpuModeGroup, MaterialButtonToggleGroup audioModeGroup, MaterialButtonToggleGroup inputModeGroup, MaterialButtonToggleGroup logLevelGroup, MaterialSwitch showFpsSwitch, MaterialSwitch perfHudSwitch, MaterialSwitch vibrationSwitch, MaterialSwitch touchControlsSwitch, SeekBar opacitySeekBar, MaterialSwitch skipBootAnimationSwitch, MaterialSwitch vsyncSwitch, MaterialSwitch shaderCacheSwitch, MaterialSwitch networkSwitch, MaterialSwitch video480pSwitch, MaterialSwitch video720pSwitch, MaterialSwitch video1080iSwitch, MaterialSwitch keepScreenOnSwitch, MaterialSwitch pauseInBackgroundSwitch) {
        MaterialButtonToggleGroup[] groups = {rendererGroup, resolutionScaleGroup, displayFitGroup, frameLimitGroup, frameRateGroup, systemMemoryGroup, cpuModeGroup, audioModeGroup, inputModeGroup, logLevelGroup};
        MaterialSwitch[] switches = {showFpsSwitch, perfHudSwitch, vibrationSwitch, touchControlsSwitch, skipBootAnimationSwitch, vsyncSwitch, shaderCacheSwitch, networkSwitch, video480pSwitch, video720pSwitch, video1080iSwitch, keepScreenOnSwitch, pauseInBackgroundSwitch};
        for (int i = 0; i < groups.length; i++) {
            // Only the controls change. Nothing is written and savedState stays, so leave will ask
            // until Save is pressed.
            checkValue(groups[i], GROUP_DEFAULTS[i]);
        }
        for (int i = 0; i < switches.length; i++) {
            switches[i].setChecked(SWITCH_DEFAULTS[i]);
        }
        opacitySeekBar.setProgress(DEFAULT_OPACITY);
        // Sets the four dropdown choices back to their first entries.
        activity.showVideoChoices(RefreshRate.DEFAULT, ScreenMode.NORMAL, AV_PACKS[0], CONSOLE_LANGUAGES[0]);
        updateSliderState(activity.opacityLabel, activity, opacitySeekBar, touchControlsSwitch);
        Toast.makeText(activity, R.string.settings_reset_done, Toast.LENGTH_SHORT).show();
    }

    final void showVideoChoices(RefreshRate rate, ScreenMode mode, String avPack, String language) {
        selectedRefreshRate = rate;
        selectedAspectRatio = mode;
        // Unknown values fall back to index 0, so the indexOf calls below never return -1.
        selectedAvPack = Arrays.asList(AV_PACKS).contains(avPack) ? avPack : AV_PACKS[0];
        selectedConsoleLanguage = Arrays.asList(CONSOLE_LANGUAGES).contains(language) ? language : CONSOLE_LANGUAGES[0];
        ((AutoCompleteTextView) findViewById(R.id.dropdown_refresh_rate)).setText(labels(refreshRateOptions).get(rate.ordinal()), false);
        ((AutoCompleteTextView) findViewById(R.id.dropdown_aspect_ratio)).setText(labels(aspectRatioOptions).get(mode.ordinal()), false);
        ((AutoCompleteTextView) findViewById(R.id.dropdown_av_pack)).setText(labels(avPackOptions).get(Arrays.asList(AV_PACKS).indexOf(selectedAvPack)), false);
        ((AutoCompleteTextView) findViewById(R.id.dropdown_console_language)).setText(labels(consoleLanguageOptions).get(Arrays.asList(CONSOLE_LANGUAGES).indexOf(selectedConsoleLanguage)), false);
    }

    static String checkedValue(MaterialButtonToggleGroup group, String fallback) {
        // With nothing checked, getCheckedButtonId is View.NO_ID. findViewById then returns null,
        // and the fallback is used.
        View checked = group.findViewById(group.getCheckedButtonId());
        return checked != null && checked.getTag() != null ? checked.getTag().toString() : fallback;
    }

    static void checkValue(MaterialButtonToggleGroup group, String value) {
        // value.equals compares against the tag object, so only a String tag can match. Every
        // child with an equal tag is checked.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (value.equals(group.getChildAt(i).getTag())) {
                group.check(group.getChildAt(i).getId());
            }
        }
    }

    /** A switch enables its slider; the label shows the value, or Off. */
    public static void updateSliderState(TextView label, SettingsActivity activity, SeekBar seekBar, MaterialSwitch toggle) {
        // Example: progress 85 with the switch on shows "0.85". Locale.US keeps the dot as the
        // decimal separator on every device.
        seekBar.setEnabled(toggle.isChecked());
        label.setText(toggle.isChecked() ? String.format(Locale.US, "%.2f", seekBar.getProgress() / 100f) : activity.getString(R.string.settings_off));
    }

    public static void updateMusicVolumeText(TextView label, SettingsActivity activity, SeekBar seekBar, MaterialSwitch music) {
        seekBar.setEnabled(music.isChecked());
        // Example: progress 55 with music on formats settings_percent with 55.
        label.setText(music.isChecked() ? activity.getString(R.string.settings_percent, seekBar.getProgress()) : activity.getString(R.string.settings_off));
    }

    /** The sub-options of a group show while its choice is not "off"; the inner group follows. */
    public static void syncToggleGroupWithSubOptions(MaterialButtonToggleGroup group, View subOptions, MaterialButtonToggleGroup toggle) {
        // An unchecked group counts as "off" and hides the sub-options.
        boolean shown = !"off".equals(checkedValue(group, "off"));
        subOptions.setVisibility(shown ? View.VISIBLE : View.GONE);
        toggle.setEnabled(shown);
    }

    public static void selectTab(int index, List contents, List tabs) {
        // Loops over contents' size, so tabs needs at least as many entries. The chosen tab is
        // drawn at full opacity and the others at 0.6.
        for (int i = 0; i < contents.size(); i++) {
            ((View) contents.get(i)).setVisibility(i == index ? View.VISIBLE : View.GONE);
            ((View) tabs.get(i)).setSelected(i == index);
            ((View) tabs.get(i)).setAlpha(i == index ? 1f : 0.6f);
        }
    }

    private void dropdown(int id, List<String> labels, int selected, int kind) {
        AutoCompleteTextView view = findViewById(id);
        view.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        // selected must be a valid index into labels.
        view.setText(labels.get(selected), false);
        // The shown text is set here on every build: a restored one would filter the list.
        view.setSaveEnabled(false);
        // kind selects which dropdown SettingsItemClickListener handles; the values are the ones
        // listed where onCreate builds the dropdowns.
        view.setOnItemClickListener(new SettingsItemClickListener(this, kind));
        // A click on the field opens the list at once, without waiting for typed text.
        view.setOnClickListener(v -> view.showDropDown());
    }

    private List<String> labels(List options) {
        List<String> labels = new ArrayList<>();
        for (Object option : options) {
            // Anything not matched by the earlier instanceof tests is cast to
            // GameOrientationOption, so any other type throws ClassCastException.
            int res = option instanceof RefreshRateOption ? ((RefreshRateOption) option).labelRes : option instanceof ModeOption ? ((ModeOption) option).labelRes
                : option instanceof AvPackOption ? ((AvPackOption) option).labelRes : option instanceof ConsoleLanguageOption ? ((ConsoleLanguageOption) option).labelRes
                : option instanceof UiOrientationOption ? ((UiOrientationOption) option).labelRes : ((GameOrientationOption) option).labelRes;
            labels.add(getString(res));
        }
        return labels;
    }

    private int orientationLabel(String name) {
        // Example: FOLLOW_DEVICE looks up settings_orientation_follow_device. Locale.ROOT keeps
        // the lowercasing the same in every device language. Returns 0 when no such string exists.
        return getResources().getIdentifier("settings_orientation_" + name.toLowerCase(Locale.ROOT), "string", getPackageName());
    }

    /**
     * SettingsClickHandler2 runs the action only on OK; Cancel just closes the dialog.
     */
    private void confirm(int titleRes, int messageRes, int action) {
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setPositiveButton(android.R.string.ok, new SettingsClickHandler2(this, action))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    // ---- Cache and diagnostics ----

    /** Deletes the cache entries of one of the app's data folders; its other data stays. */
    public static CacheClearResult clearCacheDir(File dir) {
        // Counts only entries that existed and were removed. A missing entry is neither counted
        // nor a failure, while a deletion that stops partway sets failed. Example: if only
        // shader_cache exists and is deleted, the result is 1 and false.
        int deleted = 0;
        boolean failed = false;
        for (String name : CACHE_ENTRIES) {
            File entry = new File(dir, name);
            if (entry.exists()) {
                if (FilesKt.deleteRecursively(entry)) {
                    deleted++;
                } else {
                    failed = true;
                }
            }
        }
        return new CacheClearResult(deleted, failed);
    }

    public final void refreshCrashLogStatus(TextView status, MaterialButton clear, MaterialButton other) {
        // listFiles returns null when the folder is missing or unreadable, which counts as 0 and
        // disables the buttons.
        File[] files = AppStorage.diagnosticsDir(this).listFiles(new LogFileFilter(1));
        int count = files == null ? 0 : files.length;
        status.setText(getString(R.string.settings_crash_logs_status, count));
        clear.setEnabled(count > 0);
        other.setEnabled(count > 0);
    }

    public final void refreshSessionIssueStatus(TextView status, MaterialButton clear, MaterialButton other) {
        // Works like refreshCrashLogStatus, but counts the files LogFileFilter kind 0 accepts.
        File[] files = AppStorage.diagnosticsDir(this).listFiles(new LogFileFilter(0));
        int count = files == null ? 0 : files.length;
        status.setText(getString(R.string.settings_session_issues_status, count));
        clear.setEnabled(count > 0);
        other.setEnabled(count > 0);
    }

    // ---- Emulator files ----

    public final boolean isBusy() {
        // importingDashboard and hddInitRunning are not part of this check.
        return importing || exporting || changingSaveHdd;
    }

    public final void refreshBusyState() {
        // All three file buttons are disabled while any one of the three jobs runs.
        for (int id : new int[]{R.id.btn_import_emulator_files, R.id.btn_export_emulator_files, R.id.btn_change_save_hdd}) {
            findViewById(id).setEnabled(!isBusy());
        }
    }

    public final File dataFile(String name) {
        // Relative to the app's private files folder, where imported emulator files are stored.
        return new File(getFilesDir(), name);
    }

    /** Where the emulator reads the named file: its stored path, else the data folder. */
    public final File findEmulatorFile(String name) {
        // The pref key is the name up to its first dot plus "Path", so "hdd.img" reads "hddPath".
        // name must contain a dot, since indexOf would return -1.
        String path = getPrefs().getString(name.substring(0, name.indexOf('.')) + "Path", null);
        // A stored path is used even if no file exists there any more; getHddRoot checks isFile.
        return path != null ? new File(path) : dataFile(name);
    }

    /** Which emulator file a picked file is, by its name and then its size; null if none. */
    static String emulatorFileName(String name, long size) {
        // The tests run in order and the first hit wins. A 256-byte file named flash.bin becomes
        // eeprom.bin, because the size test comes first. A 1 MiB file named hdd.bin becomes
        // hdd.img, because the name test for hdd comes before the flash sizes.
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.contains("mcpx") || size == 512) {
            return "mcpx.bin";
        }
        if (lower.contains("eeprom") || size == 256) {
            return "eeprom.bin";
        }
        if (lower.endsWith(".qcow2") || lower.endsWith(".img") || lower.contains("hdd")) {
            return "hdd.img";
        }
        // 256 * 1024 is 262144 bytes and 1024 * 1024 is 1048576 bytes.
        if (lower.contains("flash") || lower.contains("bios") || size == 256 * 1024 || size == 1024 * 1024) {
            return "flash.bin";
        }
        return null;
    }

    /** Moves a copied file into place as the emulator file it is and points its path key at it. */
    final String installEmulatorFile(String name, File copy) throws IOException {
        // The size is taken from the temp copy, so the test sees the bytes actually received.
        String target = emulatorFileName(name, copy.length());
        if (target == null) {
            // A file that matches no emulator file is deleted, and null tells the caller to skip
            // it.
            copy.delete();
            return null;
        }
        File dest = dataFile(target);
        dest.delete();
        // When rename fails, the bytes are copied over dest with overwrite and the temp file is
        // removed.
        if (!copy.renameTo(dest)) {
            FilesKt.copyTo(copy, dest, true, 8192);
            copy.delete();
        }
        String key = target.substring(0, target.indexOf('.'));
        // Pointing key + "Path" at the new file and dropping key + "Uri" makes findEmulatorFile
        // use this copy. Example: target "eeprom.bin" sets eepromPath and removes eepromUri.
        getPrefs().edit().putString(key + "Path", dest.getAbsolutePath()).remove(key + "Uri").apply();
        return target;
    }

    /** Imports picked loose files; returns the emulator files they became. */
    public final List importEmulatorFiles(List<Uri> uris) throws IOException {
        List<String> imported = new ArrayList<>();
        for (Uri uri : uris) {
            // Each uri is copied into its own temp file in the cache folder before its name and
            // size are judged.
            File copy = File.createTempFile("import", null, getCacheDir());
            copyUriToFile(this, uri, copy);
            String target = installEmulatorFile(displayName(uri), copy);
            if (target != null) {
                imported.add(target);
            }
        }
        // Throws only when nothing matched; unmatched files among matched ones are skipped without
        // notice.
        if (imported.isEmpty()) {
            throw new IOException(getString(R.string.settings_import_emulator_files_none));
        }
        return imported;
    }

    /** Imports the emulator files inside a picked zip; returns the files they became. */
    public final List handleUri(Uri uri) throws IOException {
        List<String> imported = new ArrayList<>();
        // The zip is read as a stream, so the picked document needs no file path.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Failed to open the selected ZIP.");
        }
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // Folder entries are skipped. Each file entry is streamed into a temp file and judged
            // by its base name.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    File copy = File.createTempFile("import", null, getCacheDir());
                    try (OutputStream out = new FileOutputStream(copy)) {
                        // On a ZipInputStream, this copy reads only the current entry's bytes.
                        kotlin.io.ByteStreamsKt.copyTo(zip, out, 8192);
                    }
                    // getName drops any folder part, so "bios/mcpx.bin" is judged as "mcpx.bin".
                    String target = installEmulatorFile(new File(entry.getName()).getName(), copy);
                    if (target != null) {
                        imported.add(target);
                    }
                }
            }
        }
        if (imported.isEmpty()) {
            throw new IOException(getString(R.string.settings_import_emulator_files_none));
        }
        return imported;
    }

    public final void onEmulatorFilesImported(List imported) {
        // Example: two imports fill the message with 2 and "mcpx.bin, flash.bin".
        Toast.makeText(this, getString(R.string.settings_import_emulator_files_success, imported.size(), android.text.TextUtils.join(", ", imported)), Toast.LENGTH_LONG).show();
        // The HDD status and button are refreshed, since the import may have replaced hdd.img.
        refreshSaveHddStatus();
        updateHddInitButton(findViewById(R.id.btn_initialize_retail_hdd));
    }

    /** Writes the files into the picked folder, replacing same names; returns their names. */
    public final List exportFiles(Uri treeUri, ArrayList<File> files) throws IOException {
        DocumentFile dir = DocumentFile.fromTreeUri(this, treeUri);
        // A null folder ends the export before anything is written.
        if (dir == null) {
            throw new IOException("Could not open the selected folder.");
        }
        List<String> written = new ArrayList<>();
        for (File file : files) {
            // A same-named file is deleted first, because createFile does not overwrite and the
            // provider could give the new file another name.
            DocumentFile old = dir.findFile(file.getName());
            if (old != null) {
                old.delete();
            }
            DocumentFile doc = dir.createFile("application/octet-stream", file.getName());
            // A null document or stream throws; files written before this one stay in the folder.
            OutputStream out = doc == null ? null : getContentResolver().openOutputStream(doc.getUri());
            if (out == null) {
                throw new IOException("Could not create " + file.getName());
            }
            // Declaring out as a resource closes it whether the copy ends normally or throws.
            try (InputStream in = new FileInputStream(file); OutputStream closing = out) {
                kotlin.io.ByteStreamsKt.copyTo(in, closing, 8192);
            }
            written.add(file.getName());
        }
        return written;
    }

    public static void copyUriToFile(SettingsActivity activity, Uri uri, File dest) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Could not open " + uri);
        }
        // Both streams close even if the copy throws, though dest may then be left partly written.
        try (InputStream source = in; OutputStream out = new FileOutputStream(dest)) {
            kotlin.io.ByteStreamsKt.copyTo(source, out, 8192);
        }
    }

    final String displayName(Uri uri) {
        // Asks the provider for the display name. A null cursor, no row, a null value or a
        // provider exception falls through to the uri path.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        // Example: a last segment "primary:Download/flash.bin" gives "flash.bin". No segment gives
        // "", which emulatorFileName then judges by size alone.
        String last = uri.getLastPathSegment();
        return last == null ? "" : new File(last).getName();
    }

    /** A zip starts with the local-file signature PK\3\4. */
    public final boolean isZipUri(Uri uri) {
        // Opens its own stream, so a later read of the uri starts again at the first byte.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            byte[] magic = new byte[4];
            // A read of fewer than 4 bytes counts as not a zip.
            return in != null && in.read(magic) == 4 && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 3 && magic[3] == 4;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    // ---- GPU driver ----

    public final void refreshGpuDriverInfo() {
        // Null means no custom driver is installed: the system driver text is shown and reset is
        // disabled.
        DriverMetadata driver = GpuDriverHelper.installedDriver(this);
        ((TextView) findViewById(R.id.tv_gpu_driver_info)).setText(driver == null ? getString(R.string.settings_gpu_driver_system) : getString(R.string.settings_gpu_driver_custom, driver.name, driver.author));
        findViewById(R.id.btn_reset_gpu_driver).setEnabled(driver != null);
    }

    // ---- HDD tools and the save HDD ----

    /** The local HDD image the emulator boots, or null when there is none. */
    public final File getHddRoot() {
        // Goes through findEmulatorFile, so a stored hddPath takes priority over the data folder
        // copy.
        File file = findEmulatorFile("hdd.img");
        return file.isFile() ? file : null;
    }

    /**
     * Like getHddRoot, but reports a missing image as an IOException carrying the missing-image
     * text.
     */
    public final File resolveHddFile() throws IOException {
        File file = getHddRoot();
        if (file == null) {
            throw new IOException(getString(R.string.settings_hdd_status_missing));
        }
        return file;
    }

    public final void refreshSaveHddStatus() {
        File file = getHddRoot();
        // With no local image, a stored hddUri string is shown as it is; with neither, the missing
        // text is shown.
        String uri = getPrefs().getString("hddUri", null);
        ((TextView) findViewById(R.id.tv_save_hdd_status)).setText(file != null ? getString(R.string.settings_save_hdd_status, file.getAbsolutePath(), Formatter.formatShortFileSize(this, file.length()))
            : uri != null ? uri : getString(R.string.settings_hdd_status_missing));
    }

    public final void updateHddInitButton(MaterialButton button) {
        File file = getHddRoot();
        // Disabled while an init is running or when there is no image to write to.
        button.setEnabled(!hddInitRunning && file != null);
        tvHddToolsStatus.setText(file == null ? getString(R.string.settings_hdd_status_missing) : getString(R.string.settings_save_hdd_status, file.getAbsolutePath(), Formatter.formatShortFileSize(this, file.length())));
    }

    public final void onHddImageMissing(MaterialButton button) {
        tvHddToolsStatus.setText(R.string.settings_hdd_status_missing);
        button.setEnabled(false);
    }

    /**
     * Changes only the status text; the button keeps its current enabled state.
     */
    public final void onNoHddLayouts(MaterialButton button) {
        tvHddToolsStatus.setText(R.string.settings_hdd_status_too_small);
    }

    /** Short label of a layout's state, shown beside its name in the layout list. */
    public static int stateLabelRes(HddLayoutState state) {
        // Every state other than the three named here gets the not-enough-space label.
        switch (state) {
            case AVAILABLE:
                return R.string.settings_hdd_state_available;
            case NO_EXTENDED_SPACE:
                return R.string.settings_hdd_state_no_extended_space;
            case NEEDS_STANDARD_G_BOUNDARY:
                return R.string.settings_hdd_state_needs_g_boundary;
            default:
                return R.string.settings_hdd_state_not_enough_space;
        }
    }

    /** Why a layout can't be written on the image, shown when it is picked. */
    public static int unavailableReasonRes(HddLayoutState state) {
        // Every state other than the two named here gets the not-enough-space reason.
        switch (state) {
            case NO_EXTENDED_SPACE:
                return R.string.settings_hdd_reason_no_extended_space;
            case NEEDS_STANDARD_G_BOUNDARY:
                return R.string.settings_hdd_reason_needs_g_boundary;
            default:
                return R.string.settings_hdd_reason_not_enough_space;
        }
    }

    // ---- Dashboard import ----

    private void showDashboardSourceChooser() {
        // Holds the dialog so that the buttons, which are made before it exists, can reach it; it
        // is filled in once show() returns.
        Ref.ObjectRef dialogRef = new Ref.ObjectRef();
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // 20dp in pixels. Example: density 2.0 gives 40 px on the sides and 20 px on top.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        buttons.setPadding(padding, padding / 2, padding, 0);
        int[] labels = {R.string.settings_dashboard_import_source_zip, R.string.settings_dashboard_import_source_folder};
        for (int i = 0; i < labels.length; i++) {
            MaterialButton button = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
            button.setText(labels[i]);
            // Index 0 is the zip source and 1 the folder source, in the order of the labels array.
            button.setOnClickListener(new ImportChooserListener(dialogRef, i, this, 0));
            buttons.addView(button);
        }
        dialogRef.element = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
            .setTitle(R.string.settings_dashboard_import_title)
            .setView(buttons)
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /** Builds the import plan for the picked dashboard on a worker thread (TaskRunnable kind 3). */
    public final void runOnHdd(File hddFile, Function1 extract) {
        // A second call while a plan is being built is ignored. Nothing in this method clears
        // importingDashboard or re-enables the button.
        if (importingDashboard) {
            return;
        }
        importingDashboard = true;
        btnImportDashboard.setEnabled(false);
        Toast.makeText(this, R.string.settings_dashboard_import_working, Toast.LENGTH_SHORT).show();
        // The work runs off the UI thread; extract and hddFile are passed to the task unchanged.
        new Thread(new TaskRunnable(this, extract, hddFile, 3)).start();
    }

    /**
     * dest must already exist. Subfolders are created before the copy descends into them, so the
     * tree is copied depth first.
     */
    public final void copyDocumentTree(DocumentFile tree, File dest) throws IOException {
        if (tree == null) {
            throw new IOException("Could not open the selected folder.");
        }
        for (DocumentFile child : tree.listFiles()) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                target.mkdirs();
                copyDocumentTree(child, target);
            } else {
                InputStream in = getContentResolver().openInputStream(child.getUri());
                if (in == null) {
                    // An unreadable file stops the whole copy, and files copied before it stay.
                    throw new IOException("Could not read " + child.getName());
                }
                try (InputStream source = in; OutputStream out = new FileOutputStream(target)) {
                    kotlin.io.ByteStreamsKt.copyTo(source, out, 8192);
                }
            }
        }
    }

    public static List<File> listEntries(File dir) {
        // A path that is not a folder, or cannot be read, gives null here, which is returned as an
        // empty list.
        File[] children = dir.listFiles();
        if (children == null) {
            return Collections.emptyList();
        }
        // File.compareTo orders by path name, so searches and lists follow a stable,
        // case-sensitive order.
        Arrays.sort(children);
        return Arrays.asList(children);
    }

    static File childNamed(File dir, String name) {
        for (File child : listEntries(dir)) {
            // Matches case-insensitively, so XBOXDASH.XBE is found too; among several case
            // variants, the first in sorted order wins.
            if (child.getName().equalsIgnoreCase(name)) {
                return child;
            }
        }
        return null;
    }

    static List<File> bootFiles(File dir) {
        List<File> xbes = new ArrayList<>();
        for (File child : listEntries(dir)) {
            // Looks only at direct children; .xbe files in subfolders are not listed.
            if (child.isFile() && child.getName().toLowerCase(Locale.ROOT).endsWith(".xbe")) {
                xbes.add(child);
            }
        }
        return xbes;
    }

    /** A retail dashboard folder holds xboxdash.xbe at its top. */
    public static boolean hasDashboardLayout(File dir) {
        File dash = childNamed(dir, "xboxdash.xbe");
        return dash != null && dash.isFile();
    }

    /** The first folder from dir down (breadth first) with xboxdash.xbe, else with any .xbe; or null. */
    public static File findDashboardFolder(File dir) {
        File anyBoot = null;
        // Breadth first, so shallower folders are seen first. Example: with root/a/other.xbe and
        // root/b/c/xboxdash.xbe, root/b/c is returned. root/a is kept and returned only if no
        // folder holds xboxdash.xbe.
        ArrayDeque<File> queue = new ArrayDeque<>(Collections.singletonList(dir));
        while (!queue.isEmpty()) {
            File folder = queue.poll();
            if (!folder.isDirectory()) {
                continue;
            }
            if (hasDashboardLayout(folder)) {
                return folder;
            }
            if (anyBoot == null && !bootFiles(folder).isEmpty()) {
                anyBoot = folder;
            }
            // Files are queued too, but the isDirectory check skips them when they come up.
            queue.addAll(listEntries(folder));
        }
        return anyBoot;
    }

    /** The folder to copy: the found one when it lies in the scratch folder, else a copy there. */
    public static File prepareDashboardSource(File imported, File scratch) throws IOException {
        // A folder that already lies inside scratch is used in place, so it is not copied a second
        // time.
        if (imported.getCanonicalPath().startsWith(scratch.getCanonicalPath())) {
            return imported;
        }
        File copy = new File(scratch, "source");
        // Copies with overwrite. Any file error ends the copy at once by throwing a
        // RuntimeException wrapping that error.
        FilesKt.copyRecursively(imported, copy, true, (file, error) -> {
            throw new RuntimeException(error);
        });
        return copy;
    }

    /** What the retail boot will find. A lone other .xbe is copied as xboxdash.xbe (an alias). */
    public final BootInfo inspectDashboard(File source) throws IOException {
        // A folder already laid out for retail boot needs no change: no note, no alias, ready.
        if (hasDashboardLayout(source)) {
            return new BootInfo(null, false, true);
        }
        List<File> xbes = bootFiles(source);
        // Only a single .xbe is aliased, and the copy does not overwrite. Example: a lone a.xbe
        // gains a copy named xboxdash.xbe beside it, plus a note naming a.xbe. With zero or
        // several .xbe files, nothing is copied and the result says it is not ready.
        if (xbes.size() == 1) {
            FilesKt.copyTo(xbes.get(0), new File(source, "xboxdash.xbe"), false, 8192);
            return new BootInfo(getString(R.string.settings_dashboard_alias_note, xbes.get(0).getName()), true, true);
        }
        List<String> names = new ArrayList<>();
        for (File xbe : xbes) {
            names.add(xbe.getName());
        }
        // With no .xbe at all, the note's list is empty.
        return new BootInfo(getString(R.string.settings_dashboard_no_retail_boot_note, android.text.TextUtils.join(", ", names)), false, false);
    }

    public final String describeDashboard(File source) {
        // totals[0] counts files and totals[1] sums their bytes; folders are walked but not
        // counted.
        long[] totals = new long[2];
        for (File file : kotlin.sequences.SequencesKt.asIterable(FilesKt.walkTopDown(source))) {
            if (file.isFile()) {
                totals[0]++;
                totals[1] += file.length();
            }
        }
        // The file count is cast to int to fit the format string's integer argument.
        return getString(R.string.settings_dashboard_summary, (int) totals[0], Formatter.formatShortFileSize(this, totals[1]));
    }

    /** What inspectDashboard found about the dashboard's retail boot. */
    public static final class BootInfo {
        /**
         * Null when the folder was already laid out for retail boot; otherwise the text explaining
         * the alias or the missing boot file.
         */
        public final String note;
        public final boolean aliasCreated;
        public final boolean retailBootReady;

        public BootInfo(String note, boolean aliasCreated, boolean retailBootReady) {
            this.note = note;
            this.aliasCreated = aliasCreated;
            this.retailBootReady = retailBootReady;
        }
    }
}
