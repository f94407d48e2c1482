/*
 * Mirrors an integer setting's seek bar into a label, offset by the setting's minimum, and saves
 * the value only for user drags. Mode 0 stores into a per-game panel's value map and reruns its
 * bindings. Other modes save through a shared repository under its lock and mark it dirty. Start
 * and stop tracking do nothing in either mode.
 */
package Ali.Xanite;

import android.widget.SeekBar;
import android.widget.TextView;

import app.util.MathUtil;
import kotlin.jvm.internal.Intrinsics;
import repository.SettingsRepository;
import kotlin.ranges.RangesKt;
import app.settings.IntRangeSetting;
import app.settings.SettingsDatabase;
import java.util.LinkedHashMap;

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
                PerGameSettingsView panel = (PerGameSettingsView) owner;
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                // Progress starts at 0, so it is offset by min; with min 10, progress 5 gives 15.
                int currentLiveValue = setting.min + progress;

                // The label shows the unclamped value and also updates for programmatic changes.
                valueLabel.setText(String.valueOf(currentLiveValue));

                if (fromUser) {
                    String key = MathUtil.settingKey(setting);
                    // The value passes through RangesKt.coerceIn with the setting's min and max
                    // before being stored as a decimal string.
                    String valString = String.valueOf(RangesKt.coerceIn(currentLiveValue, setting.min, setting.max));
                    // Writes straight into the panel's in-memory map under the key from
                    // MathUtil.settingKey, replacing any earlier value for that key.
                    LinkedHashMap<String, String> values = (LinkedHashMap<String, String>) panel.configStore.values;
                    values.put(key, valString);

                    // Each binding runs after the write, so anything it reads already sees the new
                    // value.
                    for (Object binding : panel.bindings) {
                        ((kotlin.jvm.functions.Function0) binding).invoke();
                    }
                }
                return;

            default:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                int liveValue = setting.min + progress;

                valueLabel.setText(String.valueOf(liveValue));

                if (fromUser) {
                    SettingsRepository settingsRepository = ((SettingsListBuilder) owner).settingsModel;

                    // Holding the repository's lock keeps the database checks, the save and the
                    // dirty flag together for any other code that locks the same object.
                    synchronized (settingsRepository) {
                        SettingsDatabase settingsDatabase = (SettingsDatabase) settingsRepository.database;

                        // Both checks throw IllegalStateException, uncaught here, when the
                        // repository has no open database or its handle is already closed.
                        if (settingsDatabase == null) {
                            throw new IllegalStateException("SettingsRepository not open()ed");
                        }

                        // Coerced as in mode 0: with min 10 and max 20, a live value of 25 is
                        // saved as "20".
                        String valueToSave = String.valueOf(RangesKt.coerceIn(liveValue, setting.min, setting.max));
                        if (settingsDatabase.closed) {
                            throw new IllegalStateException("ConfigHandle already closed (single-use)");
                        }
                        String key = MathUtil.settingKey(setting.section, setting.name);
                        settingsDatabase.manager.save_config_entry(key, valueToSave);
                        // dirty is set only after save_config_entry returns without throwing.
                        settingsRepository.dirty = true;
                    }
                    return;
                }
                return;
        }
    }
}
