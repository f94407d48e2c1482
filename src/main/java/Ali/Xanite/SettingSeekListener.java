package Ali.Xanite;

import android.widget.SeekBar;
import android.widget.TextView;

import app.util.MathUtil;
import kotlin.jvm.internal.Intrinsics;
import repository.SettingsRepository;
import config.ConfigStore;
import kotlin.ranges.RangesKt;
import fenlefen.emulator.Emulator;
import app.settings.IntRangeSetting;
import app.settings.SettingsDatabase;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Mode 0 writes into a PerGameSettingsView's in-memory config and runs its bindings. Other modes write
 * through a SettingsListBuilder's repository. owner must have the type its mode expects, or the cast
 * fails.
 */
public final class SettingSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final IntRangeSetting setting;
    public final TextView valueLabel;
    public final Object owner;

    public SettingSeekListener(IntRangeSetting setting, TextView valueLabel, Object owner, int mode) {
        this.mode = mode;
        this.setting = setting;
        this.valueLabel = valueLabel;
        this.owner = owner;
    }

    private final void ignoreStartTouchPerGame(SeekBar bar) {

    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        if (mode == 0) {
            ignoreStartTouchPerGame(bar);
        } else {
            ignoreStartTouchConfigList(bar);
        }
    }

    private final void ignoreStartTouchConfigList(SeekBar bar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        if (mode == 0) {
            ignoreStopTouchPerGame(bar);
        } else {
            ignoreStopTouchConfigList(bar);
        }
    }

    private final void ignoreStopTouchPerGame(SeekBar bar) {

    }

    private final void ignoreStopTouchConfigList(SeekBar bar) {

    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0:
                PerGameSettingsView panel;
                panel = (PerGameSettingsView) owner;
                SeekBar barRef;
                barRef = seekBar;

                SeekBar seekBar1;
                seekBar1 = barRef;
                Intrinsics.checkNotNullParameter(seekBar1, "bar");
                IntRangeSetting intRangeSetting;
                intRangeSetting = setting;
                int minValue;
                minValue = intRangeSetting.min;
                int currentLiveValue;
                // Progress counts up from the setting's min, so with min 10, progress 5 is shown
                // and stored as 15.
                currentLiveValue = minValue + progress;

                valueLabel.setText(String.valueOf(currentLiveValue));

                // The label follows every change, but only user-driven changes are stored, so
                // setting progress from code writes nothing.
                if (fromUser) {
                    ConfigStore configStore;
                    configStore = panel.configStore;
                    IntRangeSetting intRangeSetting2;
                    intRangeSetting2 = intRangeSetting;

                    IntRangeSetting intRangeSetting3;
                    intRangeSetting3 = intRangeSetting2;

                    ConfigStore configStore1;
                    configStore1 = configStore;
                    String key;
                    key = MathUtil.settingKey(intRangeSetting3);
                    int value = currentLiveValue;
                    int minLimit = intRangeSetting2.min;
                    int maxLimit = intRangeSetting2.max;
                    int normalized;
                    // The value passes through RangesKt.coerceIn with the setting's min and max
                    // before being stored as a decimal string.
                    normalized = RangesKt.coerceIn(value, minLimit, maxLimit);
                    String valString;
                    valString = String.valueOf(normalized);
                    Object map;
                    map = configStore1.values;

                    LinkedHashMap<String, String> v;
                    v = (LinkedHashMap<String, String>) map;

                    v.put(key, valString);
                    List list9;
                    list9 = panel.bindings;

                    Iterator<kotlin.jvm.functions.Function0> it9;
                    it9 = list9.iterator();

                    // Every registered binding is called after the put, so each one sees the new
                    // value.
                    while (it9.hasNext()) {
                        kotlin.jvm.functions.Function0 elem9;
                        elem9 = it9.next();

                        kotlin.jvm.functions.Function0 elem10;
                        elem10 = elem9;
                        elem10.invoke();
                    }
                }
                return;

            default:

                SeekBar seekBar2;
                seekBar2 = seekBar;
                Intrinsics.checkNotNullParameter(seekBar2, "bar");
                int liveValue;
                liveValue = setting.min + progress;

                valueLabel.setText(String.valueOf(liveValue));

                // Programmatic changes only update the label here as well.
                if (fromUser) {
                    SettingsRepository settingsRepository = ((SettingsListBuilder) owner).settingsModel;

                    SettingsRepository m;
                    m = settingsRepository;

                    IntRangeSetting rangeSetting;
                    rangeSetting = setting;

                    // The open check, the closed check, the write and the dirty flag all run under
                    // the repository's lock, so no other thread locking it sees a partial update.
                    synchronized(m) {
                        SettingsDatabase db;
                        db = (SettingsDatabase) m.database;

                        SettingsDatabase settingsDatabase;
                        settingsDatabase = db;

                        // The repository must be opened before a user change can be saved;
                        // otherwise this throws.
                        if (settingsDatabase == null) {
                            throw new IllegalStateException("SettingsRepository not open()ed");
                        }

                        SettingsDatabase db2;
                        db2 = settingsDatabase;

                        String section;
                        section = rangeSetting.section;

                        String name;
                        name = rangeSetting.name;

                        int clampedValue;
                        clampedValue = RangesKt.coerceIn(liveValue, rangeSetting.min, rangeSetting.max);

                        int clamped3;
                        clamped3 = clampedValue;

                        String valueToSave;
                        valueToSave = String.valueOf(clamped3);
                        // The handle is single-use, so writing through a closed handle throws
                        // instead of saving.
                        if (db2.closed) {
                            throw new IllegalStateException("ConfigHandle already closed (single-use)");
                        }
                        String key = MathUtil.settingKey(section, name);

                        Emulator.Config configManager;
                        configManager = db2.manager;

                        configManager.save_config_entry(key, valueToSave);
                        // dirty is set only after save_config_entry returns, so a failed write
                        // leaves it unchanged.
                        m.dirty = true;
                    }
                    return;
                }
                return;
        }
    }
}
