package Ali.Xanite;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

/**
 * kind picks which option list the clicked position indexes. Each list must be in the same order
 * as the items the adapter shows.
 */
public final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsItemClickListener(SettingsActivity settingsActivity, int i) {
        this.kind = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        UiOrientation uiOption;
        int i5 = this.kind;
        SettingsActivity settingsActivity = this.activity;
        switch (i5) {
            // Kinds 0 to 3 only record the choice; nothing is saved here.
            case 0:
                settingsActivity.selectedValue = ((ValueOption) settingsActivity.valueOptions.get(i)).value;
                break;
            case 1:
                settingsActivity.selectedMode = ((ModeOption) settingsActivity.modeOptions.get(i)).value;
                break;
            case 2:
                settingsActivity.selectedToggle = ((ToggleOption) settingsActivity.toggleOptions.get(i)).value;
                break;
            case 3:
                settingsActivity.selectedSwitch = ((SwitchOption) settingsActivity.switchOptions.get(i)).value;
                break;
            case 4:
                String code = ((LocaleOption) LocaleManager.SUPPORTED_LOCALES.get(i)).code;
                // Saving and recreating only on a real change avoids restarting the activity when
                // the current locale is picked again.
                if (!code.equals(LocaleManager.getSavedLocale(settingsActivity))) {
                    LocaleManager.saveLocale(code, settingsActivity);
                    settingsActivity.recreate();
                }
                break;
            case 5:
                uiOption = settingsActivity.uiOrientation = ((UiOrientationOption) settingsActivity.uiOrientationOptions.get(i)).value;
                // Mode 0 is MODE_PRIVATE. The file name and key must match wherever these settings
                // are read.
                SharedPreferences sharedPreferences = settingsActivity.getApplicationContext().getSharedPreferences("xaniteog_prefs", 0);
                sharedPreferences.edit().putString("setting_ui_orientation", uiOption.prefValue).apply();
                // The UI orientation takes effect at once.
                settingsActivity.setRequestedOrientation(settingsActivity.uiOrientation.orientationCode);
                break;
            default:
                // The game orientation is only saved and is not applied to this activity.
                Orientation orientation = ((GameOrientationOption) settingsActivity.gameOrientationOptions.get(i)).value;
                settingsActivity.gameOrientation = orientation;
                SharedPreferences sharedPreferences2 = settingsActivity.getApplicationContext().getSharedPreferences("xaniteog_prefs", 0);
                sharedPreferences2.edit().putString("setting_game_orientation", orientation.key).apply();
                break;
        }
    }
}
