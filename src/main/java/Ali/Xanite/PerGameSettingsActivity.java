/*
 * Lets the user give one game its own values for four settings, keyed by the relative path passed
 * in the intent. onCreate builds one SettingField per setting, each led by a "use global" option
 * whose value is "". bind then fills each dropdown from PerGameSettingsStore and shows the global
 * value from xaniteog_prefs as helper text. The dropdown listeners (OptionItemClickListener) and
 * the Save and Reset listeners (PerGameSettingsClickListener, mode 1 and 0) all receive this
 * activity, so they share its overrides map and relativePath.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An original-Xbox game's own settings, opened from the library's game menu with the game's path in
 * the games folder. Each dropdown offers the global setting or a value of the game's own; Save keeps
 * the choices for this game, Reset drops them.
 */
public final class PerGameSettingsActivity extends BaseGamepadActivity {

    public static final String EXTRA_GAME_TITLE = "Dev.Xanite.extra.GAME_TITLE";
    public static final String EXTRA_RELATIVE_PATH = "Dev.Xanite.extra.GAME_RELATIVE_PATH";

    /**
     * Set from the intent in onCreate. PerGameSettingsStore builds the game's key prefix from it,
     * so a game must always arrive with the same path to find its values again.
     */
    public String relativePath;
    /** The game's choices by key; an empty value stands for the global setting. */
    public final LinkedHashMap overrides = new LinkedHashMap();
    /**
     * The four fields in the order onCreate builds them; each one is bound before the Save and
     * Reset listeners are attached.
     */
    public List<SettingField> fields;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.per_game_settings_activity);
        relativePath = getIntent().getStringExtra(EXTRA_RELATIVE_PATH);
        // Without a path there is no key prefix for the game, so the screen closes before any view
        // is bound.
        if (relativePath == null) {
            finish();
            return;
        }
        // When no title was passed, the heading falls back to the path itself.
        String title = getIntent().getStringExtra(EXTRA_GAME_TITLE);
        ((TextView) findViewById(R.id.per_game_title)).setText(title != null ? title : relativePath);
        ((TextView) findViewById(R.id.per_game_path)).setText(relativePath);
        // Each call takes the pref key, the layout and dropdown ids, then value/label pairs. The
        // values are the strings stored under the same key in the global prefs, which lets labelOf
        // turn a stored global value into its label.
        fields = Arrays.asList(
            field("setting_frame_rate", R.id.per_game_frame_rate_layout, R.id.per_game_frame_rate,
                "60", R.string.per_game_frame_rate_60, "30", R.string.per_game_frame_rate_30,
                "unlimited", R.string.per_game_frame_rate_unlimited),
            field("setting_cpu_mode", R.id.per_game_cpu_layout, R.id.per_game_cpu,
                "jit", R.string.per_game_cpu_jit, "interpreter", R.string.per_game_cpu_interpreter),
            field("setting_gpu_mode", R.id.per_game_gpu_layout, R.id.per_game_gpu,
                "vulkan", R.string.per_game_gpu_vulkan, "opengl", R.string.per_game_gpu_opengl),
            field("setting_audio_mode", R.id.per_game_audio_layout, R.id.per_game_audio,
                "dsp", R.string.settings_audio_dsp, "hle", R.string.settings_audio_hle, "off", R.string.per_game_audio_off));
        for (SettingField field : fields) bind(field);
        findViewById(R.id.per_game_save).setOnClickListener(new PerGameSettingsClickListener(this, 1));
        findViewById(R.id.per_game_reset).setOnClickListener(new PerGameSettingsClickListener(this, 0));
    }

    /** A field whose first option is the global setting, then value / label pairs. */
    private SettingField field(String key, int inputLayoutId, int dropdownId, Object... valuesAndLabels) {
        List<SettingOption> options = new ArrayList<>();
        options.add(new SettingOption("", getString(R.string.per_game_use_global)));
        // The varargs must alternate a String value and an Integer resource id. An odd count
        // throws at i + 1, and a swapped pair fails the cast.
        for (int i = 0; i < valuesAndLabels.length; i += 2) {
            options.add(new SettingOption((String) valuesAndLabels[i], getString((Integer) valuesAndLabels[i + 1])));
        }
        return new SettingField(key, inputLayoutId, dropdownId, options);
    }

    private void bind(SettingField field) {
        // Null means the game has no value stored. Both null and "" select the "use global"
        // option, whose value is "".
        String own = PerGameSettingsStore.get(this, relativePath, field.key);
        // Only real values enter overrides, so the map starts with just the settings the game
        // already sets.
        if (own != null && !own.isEmpty()) overrides.put(field.key, own);
        AutoCompleteTextView dropdown = findViewById(field.dropdownId);
        dropdown.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, field.options));
        // Passing false to setText shows the label without filtering the adapter's list down to
        // matching entries.
        dropdown.setText(labelOf(field, own != null ? own : ""), false);
        dropdown.setOnItemClickListener(new OptionItemClickListener(this, field));
        // Null means the global setting was never saved; the helper text then shows the default
        // wording instead of a label.
        String global = getSharedPreferences("xaniteog_prefs", MODE_PRIVATE).getString(field.key, null);
        ((TextInputLayout) findViewById(field.inputLayoutId)).setHelperText(
            getString(R.string.per_game_global_value, global != null ? labelOf(field, global) : getString(R.string.per_game_global_default)));
    }

    /**
     * A linear search of the field's options by value, where the first match gives its label. A
     * value no option offers is shown as it is. Example: "jit" in the CPU field gives the JIT
     * label, and "" gives the use-global label.
     */
    private static String labelOf(SettingField field, String value) {
        for (Object option : field.options) {
            if (((SettingOption) option).value.equals(value)) return ((SettingOption) option).label;
        }
        return value;
    }
}
