package Ali.Xanite;

import Ali.Xanite.green.R;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

/**
 * One listener serves the save and reset buttons on the settings screen. Action 0 saves and
 * closes, while action 1 and any other value reset the controls.
 */
public final class SettingsClickHandler implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;
    public final MaterialButtonToggleGroup toggleGroup1;
    public final MaterialButtonToggleGroup toggleGroup2;
    public final MaterialButtonToggleGroup toggleGroup3;
    public final MaterialButtonToggleGroup toggleGroup4;
    public final MaterialButtonToggleGroup toggleGroup5;
    public final MaterialButtonToggleGroup toggleGroup6;
    public final MaterialButtonToggleGroup toggleGroup7;
    public final MaterialButtonToggleGroup toggleGroup8;
    public final MaterialButtonToggleGroup toggleGroup9;
    public final MaterialButtonToggleGroup toggleGroup10;
    public final MaterialSwitch switch1;
    public final MaterialSwitch switch2;
    public final MaterialSwitch switch3;
    public final MaterialSwitch switch4;
    public final SeekBar seekBar;
    public final MaterialSwitch switch5;
    public final MaterialSwitch switch6;
    public final MaterialSwitch switch7;
    public final MaterialSwitch switch8;
    public final MaterialSwitch switch9;
    public final MaterialSwitch switch10;
    public final MaterialSwitch switch11;
    public final MaterialSwitch switch12;
    public final MaterialSwitch switch13;

    /**
     * Parameter order must match saveSettings and resetSettings exactly. The ten toggle groups
     * share one type and the thirteen switches share another, so a swapped argument still compiles
     * but binds the wrong control. The seek bar sits between switch4 and switch5, and action comes
     * last.
     */
    public SettingsClickHandler(
        SettingsActivity activity,
        MaterialButtonToggleGroup toggleButtonGroup,
        MaterialButtonToggleGroup toggleButtonGroup2,
        MaterialButtonToggleGroup toggleButtonGroup3,
        MaterialButtonToggleGroup toggleButtonGroup4,
        MaterialButtonToggleGroup toggleButtonGroup5,
        MaterialButtonToggleGroup toggleButtonGroup6,
        MaterialButtonToggleGroup toggleButtonGroup7,
        MaterialButtonToggleGroup toggleButtonGroup8,
        MaterialButtonToggleGroup toggleButtonGroup9,
        MaterialButtonToggleGroup toggleButtonGroup10,
        MaterialSwitch switch1,
        MaterialSwitch switch2,
        MaterialSwitch switch3,
        MaterialSwitch switch4,
        SeekBar seekBar,
        MaterialSwitch switch5,
        MaterialSwitch switch6,
        MaterialSwitch switch7,
        MaterialSwitch switch8,
        MaterialSwitch switch9,
        MaterialSwitch switch10,
        MaterialSwitch switch11,
        MaterialSwitch switch12,
        MaterialSwitch switch13,
        int action) {
        this.action = action;
        this.activity = activity;
        this.toggleGroup1 = toggleButtonGroup;
        this.toggleGroup2 = toggleButtonGroup2;
        this.toggleGroup3 = toggleButtonGroup3;
        this.toggleGroup4 = toggleButtonGroup4;
        this.toggleGroup5 = toggleButtonGroup5;
        this.toggleGroup6 = toggleButtonGroup6;
        this.toggleGroup7 = toggleButtonGroup7;
        this.toggleGroup8 = toggleButtonGroup8;
        this.toggleGroup9 = toggleButtonGroup9;
        this.toggleGroup10 = toggleButtonGroup10;
        this.switch1 = switch1;
        this.switch2 = switch2;
        this.switch3 = switch3;
        this.switch4 = switch4;
        this.seekBar = seekBar;
        this.switch5 = switch5;
        this.switch6 = switch6;
        this.switch7 = switch7;
        this.switch8 = switch8;
        this.switch9 = switch9;
        this.switch10 = switch10;
        this.switch11 = switch11;
        this.switch12 = switch12;
        this.switch13 = switch13;
    }

    @Override
    public final void onClick(View it) {
        SettingsActivity activity;
        switch (action) {
        case 0:
            activity = this.activity;
            MaterialButtonToggleGroup toggleGroup1 = this.toggleGroup1;
            MaterialButtonToggleGroup toggleGroup2 = this.toggleGroup2;
            MaterialButtonToggleGroup toggleGroup3 = this.toggleGroup3;
            MaterialButtonToggleGroup toggleGroup4 = this.toggleGroup4;
            MaterialButtonToggleGroup toggleGroup5 = this.toggleGroup5;
            MaterialButtonToggleGroup toggleGroup6 = this.toggleGroup6;
            MaterialButtonToggleGroup toggleGroup7 = this.toggleGroup7;
            MaterialButtonToggleGroup toggleGroup8 = this.toggleGroup8;
            MaterialButtonToggleGroup toggleGroup9 = this.toggleGroup9;
            MaterialButtonToggleGroup toggleGroup10 = this.toggleGroup10;
            MaterialSwitch switch1 = this.switch1;
            MaterialSwitch switch2 = this.switch2;
            MaterialSwitch switch3 = this.switch3;
            MaterialSwitch switch4 = this.switch4;
            SeekBar seekBar = this.seekBar;
            MaterialSwitch switch5 = this.switch5;
            MaterialSwitch switch6 = this.switch6;
            MaterialSwitch switch7 = this.switch7;
            MaterialSwitch switch8 = this.switch8;
            MaterialSwitch switch9 = this.switch9;
            MaterialSwitch switch10 = this.switch10;
            MaterialSwitch switch11 = this.switch11;
            MaterialSwitch switch12 = this.switch12;
            MaterialSwitch switch13 = this.switch13;
            try {
                // The returned pair's b is used as a string resource id and its c as a toast
                // duration in the call below.
                kotlin.Pair actionSpec = SettingsActivity.saveSettings(
                    activity,
                    toggleGroup1,
                    toggleGroup2,
                    toggleGroup3,
                    toggleGroup4,
                    toggleGroup5,
                    toggleGroup6,
                    toggleGroup7,
                    toggleGroup8,
                    toggleGroup9,
                    toggleGroup10,
                    switch1,
                    switch2,
                    switch3,
                    switch4,
                    seekBar,
                    switch5,
                    switch6,
                    switch7,
                    switch8,
                    switch9,
                    switch10,
                    switch11,
                    switch12,
                    switch13);
                Toast.makeText(activity, ((Number) actionSpec.getFirst()).intValue(), ((Number) actionSpec.getSecond()).intValue()).show();
                // The activity finishes only after a successful save. If saving throws, it stays
                // open with the user's inputs intact.
                activity.finish();
                // This replaces the default exit animation with a fade. It runs after finish so it
                // applies to this closing transition.
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } catch (Exception e) {
                String msg = e.getMessage();
                if (msg == null) {
                    msg = e.getClass().getSimpleName();
                }
                Toast.makeText(activity, "Failed to save settings: " + msg, Toast.LENGTH_LONG).show();
            }
            break;
        case 1: {
            List list = SettingsActivity.OPTION_LIST;
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            SettingsActivity activity1 = this.activity;
            MaterialButtonToggleGroup group1 = this.toggleGroup1;
            MaterialButtonToggleGroup group2 = this.toggleGroup2;
            MaterialButtonToggleGroup group3 = this.toggleGroup3;
            MaterialButtonToggleGroup group4 = this.toggleGroup4;
            MaterialButtonToggleGroup group5 = this.toggleGroup5;
            MaterialButtonToggleGroup group6 = this.toggleGroup6;
            MaterialButtonToggleGroup group7 = this.toggleGroup7;
            MaterialButtonToggleGroup group8 = this.toggleGroup8;
            MaterialButtonToggleGroup group9 = this.toggleGroup9;
            MaterialButtonToggleGroup group10 = this.toggleGroup10;
            MaterialSwitch s1 = this.switch1;
            MaterialSwitch s2 = this.switch2;
            MaterialSwitch s3 = this.switch3;
            MaterialSwitch s4 = this.switch4;
            SeekBar sb = this.seekBar;
            MaterialSwitch s5 = this.switch5;
            MaterialSwitch s6 = this.switch6;
            MaterialSwitch s7 = this.switch7;
            MaterialSwitch s8 = this.switch8;
            MaterialSwitch s9 = this.switch9;
            MaterialSwitch s10 = this.switch10;
            MaterialSwitch s11 = this.switch11;
            MaterialSwitch s12 = this.switch12;
            MaterialSwitch s13 = this.switch13;
            // Unlike saving, a reset does not finish the activity, so the user stays on the screen
            // to see the restored values.
            SettingsActivity.resetSettings(
                activity1,
                group1,
                group2,
                group3,
                group4,
                group5,
                group6,
                group7,
                group8,
                group9,
                group10,
                s1,
                s2,
                s3,
                s4,
                sb,
                s5,
                s6,
                s7,
                s8,
                s9,
                s10,
                s11,
                s12,
                s13);
            break; }
        // This branch is the same as action 1, so any action other than 0 resets the controls.
        default:
            List list2 = SettingsActivity.OPTION_LIST;
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            SettingsActivity activity2 = this.activity;
            MaterialButtonToggleGroup g1 = this.toggleGroup1;
            MaterialButtonToggleGroup g2 = this.toggleGroup2;
            MaterialButtonToggleGroup g3 = this.toggleGroup3;
            MaterialButtonToggleGroup g4 = this.toggleGroup4;
            MaterialButtonToggleGroup g5 = this.toggleGroup5;
            MaterialButtonToggleGroup g6 = this.toggleGroup6;
            MaterialButtonToggleGroup g7 = this.toggleGroup7;
            MaterialButtonToggleGroup g8 = this.toggleGroup8;
            MaterialButtonToggleGroup g9 = this.toggleGroup9;
            MaterialButtonToggleGroup g10 = this.toggleGroup10;
            MaterialSwitch s1 = this.switch1;
            MaterialSwitch s2 = this.switch2;
            MaterialSwitch s3 = this.switch3;
            MaterialSwitch s4 = this.switch4;
            SeekBar sb = this.seekBar;
            MaterialSwitch s5 = this.switch5;
            MaterialSwitch s6 = this.switch6;
            MaterialSwitch s7 = this.switch7;
            MaterialSwitch s8 = this.switch8;
            MaterialSwitch s9 = this.switch9;
            MaterialSwitch s10 = this.switch10;
            MaterialSwitch s11 = this.switch11;
            MaterialSwitch s12 = this.switch12;
            MaterialSwitch s13 = this.switch13;
            SettingsActivity.resetSettings(
                activity2,
                g1,
                g2,
                g3,
                g4,
                g5,
                g6,
                g7,
                g8,
                g9,
                g10,
                s1,
                s2,
                s3,
                s4,
                sb,
                s5,
                s6,
                s7,
                s8,
                s9,
                s10,
                s11,
                s12,
                s13);
            break;
        }
    }

}
