/*
 * Applies a dropdown choice on the settings screen, with kind picking which setting the clicked
 * position selects. Kinds 0 to 3 only store the chosen option's value on the activity, to be saved
 * elsewhere. Kind 4 saves a new app locale and recreates the activity. Kind 5 and the default kind
 * write the UI or game orientation to shared preferences at once, and only kind 5 also applies it
 * to the screen.
 */
package Ali.Xanite;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

public final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsItemClickListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        UiOrientation uiOption;
        int currentKind = this.kind;
        SettingsActivity settingsActivity = this.activity;
        switch (currentKind) {
            case 0:
                // position indexes the option list directly, so each list must be in the same
                // order as the items its adapter shows.
                settingsActivity.selectedRefreshRate = ((RefreshRateOption) settingsActivity.refreshRateOptions.get(position)).value;
                break;
            case 1:
                settingsActivity.selectedAspectRatio = ((ModeOption) settingsActivity.aspectRatioOptions.get(position)).value;
                break;
            case 2:
                settingsActivity.selectedAvPack = ((AvPackOption) settingsActivity.avPackOptions.get(position)).value;
                break;
            case 3:
                settingsActivity.selectedConsoleLanguage = ((ConsoleLanguageOption) settingsActivity.consoleLanguageOptions.get(position)).value;
                break;
            case 4:
                String code = ((LocaleOption) LocaleManager.SUPPORTED_LOCALES.get(position)).code;
                // The activity is recreated only when the code differs, so picking the current
                // locale again causes no reload.
                if (!code.equals(LocaleManager.getSavedLocale(settingsActivity))) {
                    LocaleManager.saveLocale(code, settingsActivity);
                    settingsActivity.recreate();
                }
                break;
            case 5:
                uiOption = settingsActivity.uiOrientation = ((UiOrientationOption) settingsActivity.uiOrientationOptions.get(position)).value;
                // The file name and key must match wherever these settings
                // are read.
                SharedPreferences uiPrefs = settingsActivity.getApplicationContext().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE);
                // apply() writes in the background; the new orientation is applied to this
                // activity right away through orientationCode.
                uiPrefs.edit().putString("setting_ui_orientation", uiOption.prefValue).apply();
                settingsActivity.setRequestedOrientation(settingsActivity.uiOrientation.orientationCode);
                break;
            default:
                Orientation orientation = ((GameOrientationOption) settingsActivity.gameOrientationOptions.get(position)).value;
                settingsActivity.gameOrientation = orientation;
                SharedPreferences gamePrefs = settingsActivity.getApplicationContext().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE);
                // The game orientation is only saved here and is not applied to the settings
                // screen.
                gamePrefs.edit().putString("setting_game_orientation", orientation.key).apply();
                break;
        }
    }
}
