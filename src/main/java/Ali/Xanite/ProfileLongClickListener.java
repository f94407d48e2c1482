/*
 * Long-pressing a per-game setting removes its override from the view's ConfigStore and refreshes
 * the status text; settings without an override are left alone.
 */
package Ali.Xanite;

import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashMap;
import config.ConfigStore;
import app.settings.Setting;

public final class ProfileLongClickListener implements View.OnLongClickListener {
    public final PerGameSettingsView settingsView;
    public final Setting setting;
    public final TextView statusView;

    public ProfileLongClickListener(PerGameSettingsView settingsView, Setting setting, TextView statusView) {
        this.settingsView = settingsView;
        this.setting = setting;
        this.statusView = statusView;
    }

    @Override
    public boolean onLongClick(View view) {
        ConfigStore configStore = settingsView.configStore;
        if (!((LinkedHashMap) configStore.values).containsKey(setting.getKey())) {
            // Returning false when no override is stored leaves the long press unconsumed, so
            // other handling can still run.
            return false;
        }

        configStore.remove(setting);
        // Refreshes statusView after removal so it reflects the setting without its override.
        PerGameSettingsView.updateStatus(settingsView, setting, statusView);

        return true;
    }
}
