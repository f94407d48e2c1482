/*
 * Handles the two buttons of the per-game settings screen. Kind 0 clears the stored overrides for
 * the game's relative path, and any other kind writes the screen's overrides map to shared
 * preferences under a per-game key prefix. Both kinds show a toast and close the activity.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import java.util.LinkedHashMap;

public final class PerGameSettingsClickListener implements View.OnClickListener {

    /** Selects which action onClick() performs. */
    public final int kind;
    public final PerGameSettingsActivity activity;

    public PerGameSettingsClickListener(final PerGameSettingsActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
        case 0: {
            final PerGameSettingsActivity activity = this.activity;
            PerGameSettingsStore.clear(activity.relativePath, activity);
            Toast.makeText(activity, R.string.per_game_settings_cleared, Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        default: {
            final PerGameSettingsActivity activity = this.activity;
            final String relativePath = activity.relativePath;
            final LinkedHashMap overrides = activity.overrides;
            final SharedPreferences preferences = activity.getApplicationContext()
                    .getSharedPreferences("xaniteog_per_game_settings", 0);
            final String prefix = PerGameSettingsStore.prefixFor(relativePath);
            final SharedPreferences.Editor editor = preferences.edit();
            // Iterates the fixed key list rather than the map, so a null or empty override removes
            // its stored key, and map entries outside KEYS are never saved.
            for (String key : PerGameSettingsStore.KEYS) {
                final String value = (String) overrides.get(key);
                if (value != null && value.length() != 0) {
                    editor.putString(PerGameSettingsStore.buildKey(prefix, key), value);
                    continue;
                }
                editor.remove(PerGameSettingsStore.buildKey(prefix, key));
            }
            // apply() writes asynchronously, so the toast and finish() that follow do not wait for
            // the save to finish.
            editor.apply();
            Toast.makeText(activity, R.string.per_game_settings_saved, Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        }
    }
}
