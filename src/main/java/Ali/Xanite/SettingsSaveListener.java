package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Dialog button handler that saves every settings control and then closes SettingsActivity,
 * whether or not saving worked.
 */
public final class SettingsSaveListener implements DialogInterface.OnClickListener {
    public final SettingsActivity settingsActivity;
    public final MaterialButtonToggleGroup materialButtonToggleGroup;
    public final MaterialButtonToggleGroup materialButtonToggleGroup2;
    public final MaterialButtonToggleGroup materialButtonToggleGroup3;
    public final MaterialButtonToggleGroup materialButtonToggleGroup4;
    public final MaterialButtonToggleGroup materialButtonToggleGroup5;
    public final MaterialButtonToggleGroup materialButtonToggleGroup6;
    public final MaterialButtonToggleGroup materialButtonToggleGroup7;
    public final MaterialButtonToggleGroup materialButtonToggleGroup8;
    public final MaterialButtonToggleGroup materialButtonToggleGroup9;
    public final MaterialButtonToggleGroup materialButtonToggleGroup10;
    public final MaterialSwitch materialSwitch;
    public final MaterialSwitch materialSwitch2;
    public final MaterialSwitch materialSwitch3;
    public final MaterialSwitch materialSwitch4;
    public final SeekBar seekBar;
    public final MaterialSwitch materialSwitch5;
    public final MaterialSwitch materialSwitch6;
    public final MaterialSwitch materialSwitch7;
    public final MaterialSwitch materialSwitch8;
    public final MaterialSwitch materialSwitch9;
    public final MaterialSwitch materialSwitch10;
    public final MaterialSwitch materialSwitch11;
    public final MaterialSwitch materialSwitch12;
    public final MaterialSwitch materialSwitch13;

    /**
     * The controls must arrive in the exact order saveSettings takes them, with the seek bar
     * between the fourth and fifth switch. Many share a type, so two swapped arguments still
     * compile but store values under the wrong settings.
     */
    public SettingsSaveListener(SettingsActivity settingsActivity, MaterialButtonToggleGroup materialButtonToggleGroup, MaterialButtonToggleGroup materialButtonToggleGroup2, MaterialButtonToggleGroup materialButtonToggleGroup3, MaterialButtonToggleGroup materialButtonToggleGroup4, MaterialButtonToggleGroup materialButtonToggleGroup5, MaterialButtonToggleGroup materialButtonToggleGroup6, MaterialButtonToggleGroup materialButtonToggleGroup7, MaterialButtonToggleGroup materialButtonToggleGroup8, MaterialButtonToggleGroup materialButtonToggleGroup9, MaterialButtonToggleGroup materialButtonToggleGroup10, MaterialSwitch materialSwitch, MaterialSwitch materialSwitch2, MaterialSwitch materialSwitch3, MaterialSwitch materialSwitch4, SeekBar seekBar, MaterialSwitch materialSwitch5, MaterialSwitch materialSwitch6, MaterialSwitch materialSwitch7, MaterialSwitch materialSwitch8, MaterialSwitch materialSwitch9, MaterialSwitch materialSwitch10, MaterialSwitch materialSwitch11, MaterialSwitch materialSwitch12, MaterialSwitch materialSwitch13) {
        this.settingsActivity = settingsActivity;
        this.materialButtonToggleGroup = materialButtonToggleGroup;
        this.materialButtonToggleGroup2 = materialButtonToggleGroup2;
        this.materialButtonToggleGroup3 = materialButtonToggleGroup3;
        this.materialButtonToggleGroup4 = materialButtonToggleGroup4;
        this.materialButtonToggleGroup5 = materialButtonToggleGroup5;
        this.materialButtonToggleGroup6 = materialButtonToggleGroup6;
        this.materialButtonToggleGroup7 = materialButtonToggleGroup7;
        this.materialButtonToggleGroup8 = materialButtonToggleGroup8;
        this.materialButtonToggleGroup9 = materialButtonToggleGroup9;
        this.materialButtonToggleGroup10 = materialButtonToggleGroup10;
        this.materialSwitch = materialSwitch;
        this.materialSwitch2 = materialSwitch2;
        this.materialSwitch3 = materialSwitch3;
        this.materialSwitch4 = materialSwitch4;
        this.seekBar = seekBar;
        this.materialSwitch5 = materialSwitch5;
        this.materialSwitch6 = materialSwitch6;
        this.materialSwitch7 = materialSwitch7;
        this.materialSwitch8 = materialSwitch8;
        this.materialSwitch9 = materialSwitch9;
        this.materialSwitch10 = materialSwitch10;
        this.materialSwitch11 = materialSwitch11;
        this.materialSwitch12 = materialSwitch12;
        this.materialSwitch13 = materialSwitch13;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        String message;
        SettingsActivity settingsActivity = this.settingsActivity;
        MaterialButtonToggleGroup materialButtonToggleGroup = this.materialButtonToggleGroup;
        MaterialButtonToggleGroup materialButtonToggleGroup2 = this.materialButtonToggleGroup2;
        MaterialButtonToggleGroup materialButtonToggleGroup3 = this.materialButtonToggleGroup3;
        MaterialButtonToggleGroup materialButtonToggleGroup4 = this.materialButtonToggleGroup4;
        MaterialButtonToggleGroup materialButtonToggleGroup5 = this.materialButtonToggleGroup5;
        MaterialButtonToggleGroup materialButtonToggleGroup6 = this.materialButtonToggleGroup6;
        MaterialButtonToggleGroup materialButtonToggleGroup7 = this.materialButtonToggleGroup7;
        MaterialButtonToggleGroup materialButtonToggleGroup8 = this.materialButtonToggleGroup8;
        MaterialButtonToggleGroup materialButtonToggleGroup9 = this.materialButtonToggleGroup9;
        MaterialButtonToggleGroup materialButtonToggleGroup10 = this.materialButtonToggleGroup10;
        MaterialSwitch materialSwitch = this.materialSwitch;
        MaterialSwitch materialSwitch2 = this.materialSwitch2;
        MaterialSwitch materialSwitch3 = this.materialSwitch3;
        MaterialSwitch materialSwitch4 = this.materialSwitch4;
        SeekBar seekBar = this.seekBar;
        MaterialSwitch materialSwitch5 = this.materialSwitch5;
        MaterialSwitch materialSwitch6 = this.materialSwitch6;
        MaterialSwitch materialSwitch7 = this.materialSwitch7;
        MaterialSwitch materialSwitch8 = this.materialSwitch8;
        MaterialSwitch materialSwitch9 = this.materialSwitch9;
        MaterialSwitch materialSwitch10 = this.materialSwitch10;
        MaterialSwitch materialSwitch11 = this.materialSwitch11;
        MaterialSwitch materialSwitch12 = this.materialSwitch12;
        MaterialSwitch materialSwitch13 = this.materialSwitch13;
        try {
            // result.b and result.c are passed to Toast as a string resource id and a duration, so
            // both must be numbers of those kinds.
            kotlin.Pair result = SettingsActivity.saveSettings(settingsActivity, materialButtonToggleGroup, materialButtonToggleGroup2, materialButtonToggleGroup3, materialButtonToggleGroup4, materialButtonToggleGroup5, materialButtonToggleGroup6, materialButtonToggleGroup7, materialButtonToggleGroup8, materialButtonToggleGroup9, materialButtonToggleGroup10, materialSwitch, materialSwitch2, materialSwitch3, materialSwitch4, seekBar, materialSwitch5, materialSwitch6, materialSwitch7, materialSwitch8, materialSwitch9, materialSwitch10, materialSwitch11, materialSwitch12, materialSwitch13);
            Toast.makeText(settingsActivity, ((Number) result.getFirst()).intValue(), ((Number) result.getSecond()).intValue()).show();
        } catch (Exception e) {
            String message2 = e.getMessage();
            if (message2 == null) {
                // Exceptions without a message fall back to the class name, so the toast never
                // shows an empty reason.
                message = e.getClass().getSimpleName();
            } else {
                message = message2;
            }
            Toast.makeText(settingsActivity, "Failed to save settings: ".concat(message), 1).show();
        }
        // The activity closes after a failed save as well, once the error toast has been shown.
        settingsActivity.finish();
        // Called right after finish() so the closing transition uses the fade animations instead
        // of the default one.
        settingsActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
