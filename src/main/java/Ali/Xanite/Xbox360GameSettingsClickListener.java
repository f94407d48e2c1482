/*
 * Handles the two outcomes of the per-game settings screen, both acting on one
 * PerGameSettingsView. saveAsConfig builds this listener with mode 1 and calls onClick directly,
 * so the clicked view may be null.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.view.View;
import android.widget.Toast;

import app.settings.Setting;
import settings.SettingsCatalog;

import java.util.ArrayList;

/**
 * Mode 0 clears per-game overrides and then saves. Any other mode only saves. Both show a toast
 * and close the activity.
 */
public final class Xbox360GameSettingsClickListener implements View.OnClickListener {
    public final PerGameSettingsView settingsView;
    public final Xbox360GameSettingsActivity activity;
    public final int mode;

    public Xbox360GameSettingsClickListener(PerGameSettingsView perGameSettingsView, Xbox360GameSettingsActivity xbox360GameSettingsActivity, int mode) {
        this.mode = mode;
        this.settingsView = perGameSettingsView;
        this.activity = xbox360GameSettingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // Only when dirty, which GameSettingsLoader sets once the store has loaded, before
                // any row or button is shown: every catalog setting is removed from the store
                // first, then each binding runs, so bindings see the cleared store.
                if (settingsView.dirty) {
                    // Every setting in SettingsCatalog.all is removed, not only the ones this view
                    // shows. Each element is cast to Setting, so the list must hold only Setting
                    // values.
                    ArrayList all = SettingsCatalog.all;
                    // Each size is read once before its loop, so neither list may change while the
                    // loop runs.
                    int size = all.size();
                    int index = 0;
                    while (index < size) {
                        Object setting = all.get(index);
                        index++;
                        settingsView.configStore.remove((Setting) setting);
                    }
                    ArrayList bindings = settingsView.bindings;
                    int size2 = bindings.size();
                    int index2 = 0;
                    while (index2 < size2) {
                        // Each binding must be a zero-argument function, or the cast throws
                        // ClassCastException.
                        Object binding = bindings.get(index2);
                        index2++;
                        ((kotlin.jvm.functions.Function0) binding).invoke();
                    }
                }
                // Saved even when nothing was dirty.
                settingsView.save();
                Toast.makeText(activity, R.string.per_game_settings_cleared, Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            default:
                // Any mode other than 0 ends here, including the 1 that saveAsConfig passes.
                settingsView.save();
                Toast.makeText(activity, R.string.x360_per_game_saved, Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
        }
    }
}
