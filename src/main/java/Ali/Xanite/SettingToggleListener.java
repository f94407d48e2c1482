/*
 * Stores a toggle change for one boolean setting. Kind 0 writes it into a per-game ConfigStore map
 * and then runs the view's bindings. Any other kind writes it into the settings database and sets
 * the repository's dirty flag.
 */
package Ali.Xanite;

import android.widget.CompoundButton;

import config.ConfigStore;
import app.util.MathUtil;
import repository.SettingsRepository;
import app.settings.BoolSetting;
import app.settings.SettingsDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Kind 0 writes to a PerGameSettingsView's ConfigStore. Any other kind writes to a SettingsListBuilder's
 * SettingsRepository.
 */
public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;
    public final BoolSetting setting;

    public SettingToggleListener(Object owner, BoolSetting setting, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.setting = setting;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int kind = this.kind;
        BoolSetting boolSetting = this.setting;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                PerGameSettingsView perGameView = (PerGameSettingsView) owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(button, "<unused var>");
                ConfigStore configStore = perGameView.configStore;
                // getClass serves only as a null check on configStore; a null store throws here,
                // before anything is written.
                configStore.getClass();
                ((LinkedHashMap) configStore.values).put(MathUtil.settingKey(boolSetting), isChecked ? "true" : "false");
                // After the string value "true" or "false" is stored under the setting's key, each
                // binding is invoked as a Function0 in list order.
                ArrayList bindings = perGameView.bindings;
                // The size is read once, so bindings added during the loop are not run.
                int size = bindings.size();
                int i = 0;
                while (i < size) {
                    Object binding = bindings.get(i);
                    i++;
                    ((kotlin.jvm.functions.Function0) binding).invoke();
                }
                return;
            default:
                SettingsListBuilder listBuilder = (SettingsListBuilder) owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(button, "<unused var>");
                SettingsRepository settingsRepository = listBuilder.settingsModel;
                // Locking the repository keeps the open check, the write and the dirty flag
                // together with respect to other code that locks the same object.
                synchronized (settingsRepository) {
                    SettingsDatabase settingsDatabase = (SettingsDatabase) settingsRepository.database;
                    // If the database was never opened, this throws IllegalStateException instead
                    // of dropping the change silently.
                    if (settingsDatabase != null) {
                        settingsDatabase.putBoolean(boolSetting.section, boolSetting.name, isChecked);
                        // dirty is set only after putBoolean returns.
                        settingsRepository.dirty = true;
                    } else {
                        throw new IllegalStateException("SettingsRepository not open()ed");
                    }
                }
                return;
        }
    }
}
