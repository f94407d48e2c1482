package Ali.Xanite;

import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashMap;
import config.ConfigStore;
import app.settings.Setting;

/**
 * Long press resets one setting to its default. It acts only on settings that have a stored value.
 */
public final class ProfileLongClickListener implements View.OnLongClickListener {
    public final PerGameSettingsView store;
    public final Setting entry;
    public final TextView label;

    public ProfileLongClickListener(PerGameSettingsView store, Setting entry, TextView label) {
        this.store = store;
        this.entry = entry;
        this.label = label;
    }

    @Override
    public boolean onLongClick(View view) {
        ConfigStore configStore = store.configStore;
        // Returning false leaves the long press unconsumed when nothing is stored, so other
        // handlers may still act on it.
        if (!((LinkedHashMap) configStore.values).containsKey(entry.getKey())) {
            return false;
        }

        configStore.remove(entry);
        PerGameSettingsView.updateStatus(store, entry, label);

        return true;
    }
}
