/*
 * Builds the emulator settings screen as plain views. It groups every catalog setting under
 * category headers according to the section names in CATEGORIES. The builder creates a
 * ConfigManager and a SettingsRepository that share one store. build opens the repository, then
 * asks it for each setting's current value while createRow picks a control by the setting's type.
 * The button on an action row runs runAction, which for the log-dump action zips the emulator's
 * log files and a logcat dump into the public Downloads folder.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import app.settings.ActionSetting;
import app.settings.BoolSetting;
import app.settings.ConfigManager;
import app.settings.IntRangeSetting;
import app.settings.ListChoiceSetting;
import app.settings.ListOption;
import app.settings.Setting;
import app.settings.SettingsCategory;
import app.paths.AppPaths;
import repository.SettingsRepository;
import kotlin.jvm.internal.Intrinsics;
import settings.SettingsCatalog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SettingsListBuilder {
    /**
     * Maps each category to the section names it shows. Kotlin's mapOf keeps insertion order, so
     * headers appear in the order the static block lists them.
     */
    public static final Object CATEGORIES;
    /**
     * Holds the single key show_touch_overlay in an immutable set.
     */
    public static final Set TOUCH_OVERLAY_KEYS;
    public boolean searchActive;
    public String searchQuery;
    public final SettingsActivity activity;
    public final ConfigManager prefStore;
    public final SettingsRepository settingsModel;

    public SettingsListBuilder(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
        Context applicationContext = settingsActivity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        ConfigManager configManager = new ConfigManager(applicationContext);
        this.prefStore = configManager;
        SettingsRepository settingsRepository = new SettingsRepository(0);
        // The repository gets the same ConfigManager as prefStore, so both work on one config
        // store.
        settingsRepository.store = configManager;
        this.settingsModel = settingsRepository;
    }

    /**
     * Truncates toward zero. 12dp at density 1.5 gives 18px, and 2dp at density 1.75 gives 3px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * this.activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Full-width horizontal row with vertically centered children. The bottom margin is given in
     * dp.
     */
    public final LinearLayout createSpacedRow(int bottomMarginDp) {
        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = dpToPx(bottomMarginDp);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    public final LinearLayout createLabeledRow(String title, String summary) {
        SettingsActivity settingsActivity = this.activity;
        LinearLayout linearLayout = new LinearLayout(settingsActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the text column take all space left over, pushing the
        // row's control to the end. The end margin keeps a 12dp gap from that control.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.setMarginEnd(dpToPx(12));
        linearLayout.setLayoutParams(layoutParams);
        TextView titleView = new TextView(settingsActivity);
        titleView.setText(title);
        Context titleContext = titleView.getContext();
        Intrinsics.checkNotNullExpressionValue(titleContext, "getContext(...)");
        titleView.setTextColor(FileUtils.resolveColor(titleContext, R.attr.xenraText));
        titleView.setTextSize(14.0f);
        linearLayout.addView(titleView);
        // The summary line is added only when it is non-null and holds more than whitespace.
        // Otherwise the block shows just the title.
        if (summary != null && !kotlin.text.StringsKt.isBlank(summary)) {
            TextView summaryView = new TextView(settingsActivity);
            summaryView.setText(summary);
            Context summaryContext = summaryView.getContext();
            Intrinsics.checkNotNullExpressionValue(summaryContext, "getContext(...)");
            summaryView.setTextColor(FileUtils.resolveColor(summaryContext, R.attr.xenraTextMuted));
            summaryView.setTextSize(11.0f);
            LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            summaryParams.topMargin = dpToPx(2);
            summaryView.setLayoutParams(summaryParams);
            linearLayout.addView(summaryView);
        }
        return linearLayout;
    }

    /**
     * Fills the container with the emulator settings read from the main config, one titled group
     * per category. Each control writes its setting straight to the config file.
     */
    public final void build(LinearLayout container) {
        // Opened before the loop, so every getValue call in createRow runs against an opened
        // repository.
        this.settingsModel.open();
        // Clears the container first, so calling build again replaces the list rather than
        // appending a second copy.
        container.removeAllViews();
        for (Object entry : ((Map) CATEGORIES).entrySet()) {
            SettingsCategory category = (SettingsCategory) ((Map.Entry) entry).getKey();
            List sections = (List) ((Map.Entry) entry).getValue();
            TextView header = new TextView(this.activity);
            header.setText(category.title.toUpperCase());
            header.setTextColor(FileUtils.resolveColor(this.activity, R.attr.xenraAccent));
            header.setTextSize(12.0f);
            header.setPadding(0, dpToPx(16), 0, dpToPx(8));
            container.addView(header);
            // Every category scans the whole catalog. A setting appears under each category whose
            // list contains its section, in catalog order. A setting whose section is in no list
            // is not shown.
            for (Setting setting : SettingsCatalog.all) {
                if (sections.contains(setting.getSection())) {
                    container.addView(createRow(setting));
                }
            }
        }
    }

    /**
     * Picks the control by type: a switch for BoolSetting, a labeled seek bar for IntRangeSetting,
     * and a clickable value label for ListChoiceSetting. Anything else is cast to ActionSetting,
     * which throws ClassCastException for any other type.
     */
    private View createRow(Setting setting) {
        String value = this.settingsModel.getValue(setting);
        if (setting instanceof BoolSetting) {
            BoolSetting bool = (BoolSetting) setting;
            LinearLayout row = createSpacedRow(12);
            row.addView(createLabeledRow(bool.title, bool.desc));
            MaterialSwitch toggle = new MaterialSwitch(this.activity);
            // Checked only for the exact string true. A null or any other text shows unchecked.
            toggle.setChecked("true".equals(value));
            toggle.setOnCheckedChangeListener(new SettingToggleListener(this, bool, 1));
            row.addView(toggle);
            return row;
        }
        if (setting instanceof IntRangeSetting) {
            IntRangeSetting range = (IntRangeSetting) setting;
            LinearLayout item = new LinearLayout(this.activity);
            item.setOrientation(LinearLayout.VERTICAL);
            LinearLayout row = createSpacedRow(0);
            row.addView(createLabeledRow(range.title, range.desc));
            TextView valueLabel = new TextView(this.activity);
            valueLabel.setTextColor(FileUtils.resolveColor(this.activity, R.attr.xenraAccent));
            row.addView(valueLabel);
            item.addView(row);
            SeekBar bar = new SeekBar(this.activity);
            // A SeekBar runs from 0 to max, so the range is shifted. For a range of 1 to 8, max is
            // 7, and a value of 5 sets progress 4.
            bar.setMax(range.max - range.min);
            int current;
            try {
                current = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // A null or non-numeric stored value falls back to the setting's default. The
                // following clamp then also pulls out-of-range numbers in, so "12" in a range of 1
                // to 8 shows 8.
                current = range.defaultValue;
            }
            current = Math.max(range.min, Math.min(range.max, current));
            valueLabel.setText(String.valueOf(current));
            bar.setProgress(current - range.min);
            bar.setOnSeekBarChangeListener(new SettingSeekListener(range, valueLabel, this, 1));
            item.addView(bar);
            return item;
        }
        LinearLayout row = createSpacedRow(12);
        if (setting instanceof ListChoiceSetting) {
            ListChoiceSetting choice = (ListChoiceSetting) setting;
            row.addView(createLabeledRow(choice.title, choice.desc));
            TextView valueLabel = new TextView(this.activity);
            // Shows the raw stored value unless an option's value equals it, in which case that
            // option's label is shown. If several options match, the last one wins.
            valueLabel.setText(value);
            for (ListOption option : choice.options) {
                if (option.value.equals(value)) {
                    valueLabel.setText(option.label);
                }
            }
            valueLabel.setTextColor(FileUtils.resolveColor(this.activity, R.attr.xenraAccent));
            row.addView(valueLabel);
            row.setClickable(true);
            row.setOnClickListener(new MultiActionClickListener(choice, this, valueLabel, 4));
            return row;
        }
        ActionSetting action = (ActionSetting) setting;
        row.addView(createLabeledRow(action.title, action.desc));
        MaterialButton run = new MaterialButton(this.activity);
        run.setText(R.string.config_run);
        run.setOnClickListener(v -> runAction(action));
        row.addView(run);
        return row;
    }

    /** Runs an action row: "dump_session_logs" zips the emulator logs (and logcat) into Downloads. */
    public final void runAction(ActionSetting action) {
        if (!"dump_session_logs".equals(action.name)) {
            return;
        }
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The millisecond timestamp gives each export its own file name.
        File zip = new File(downloads, "session-logs-" + System.currentTimeMillis() + ".zip");
        try {
            // A false return from mkdirs is ignored. If the folder is still missing, opening the
            // output stream throws and the failure toast reports it.
            downloads.mkdirs();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                File[] logs = new File(AppPaths.getBaseDir(), "logs").listFiles();
                // A missing or unreadable logs folder lists as null and adds no entries. Only
                // regular files are zipped, so subfolders are skipped.
                for (File log : logs != null ? logs : new File[0]) {
                    if (log.isFile()) {
                        try (InputStream in = new FileInputStream(log)) {
                            addEntry(out, log.getName(), in);
                        }
                    }
                }
                try {
                    // With -d, logcat dumps the current buffer and exits, so the copy reaches the
                    // end of its output.
                    Process logcat = new ProcessBuilder("logcat", "-d").start();
                    addEntry(out, "logcat.txt", logcat.getInputStream());
                } catch (java.io.IOException e) {
                    // No logcat on this system: the emulator logs go alone.
                }
            }
            // Shown after the try-with-resources has closed the zip, so the path points to a
            // finished archive.
            Toast.makeText(this.activity, this.activity.getString(R.string.config_logs_exported, zip.getPath()), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this.activity, this.activity.getString(R.string.config_logs_failed, e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes one archive entry by copying the stream through an 8192-byte buffer. The caller owns
     * and closes the input stream.
     */
    private static void addEntry(ZipOutputStream out, String name, InputStream in) throws java.io.IOException {
        out.putNextEntry(new ZipEntry(name));
        kotlin.io.ByteStreamsKt.copyTo(in, out, 8192);
        out.closeEntry();
    }

    static {
        // Section names are matched against getSection() with equals, so they must match the
        // catalog's strings exactly.
        SettingsCategory video = SettingsCategory.VIDEO;
        List videoSections = CollectionsKt.listOf((Object[]) new String[]{"Video", "Display", "UI"});
        SettingsCategory audio = SettingsCategory.AUDIO;
        List audioSections = CollectionsKt.listOf("APU");
        SettingsCategory system = SettingsCategory.SYSTEM;
        List systemSections = CollectionsKt.listOf((Object[]) new String[]{"Kernel", "CPU", "XConfig", "Memory", "Storage", "Content", "General"});
        SettingsCategory rendering = SettingsCategory.RENDERING;
        List renderingSections = CollectionsKt.listOf((Object[]) new String[]{"GPU", "Vulkan"});
        SettingsCategory input = SettingsCategory.INPUT;
        List inputSections = CollectionsKt.listOf((Object[]) new String[]{"Controller", "HID"});
        SettingsCategory maintenance = SettingsCategory.MAINTENANCE;
        CATEGORIES = MapsKt.mapOf(new Pair[]{new Pair(video, videoSections), new Pair(audio, audioSections), new Pair(system, systemSections), new Pair(rendering, renderingSections), new Pair(input, inputSections), new Pair(maintenance, CollectionsKt.listOf("Logging"))});
        Set singleton = Collections.singleton("show_touch_overlay");
        Intrinsics.checkNotNullExpressionValue(singleton, "singleton(...)");
        TOUCH_OVERLAY_KEYS = singleton;
    }
}
