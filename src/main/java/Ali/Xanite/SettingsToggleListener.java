package Ali.Xanite;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;


/**
 * Any change, on or off, recomputes the slider and label through updateSliderState. The new
 * checked value isChecked is not passed; the switch itself is.
 */
public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public final MaterialSwitch toggle;
    public final TextView label;
    public final SeekBar seekBar;

    public SettingsToggleListener(TextView label, SettingsActivity activity, SeekBar seekBar, MaterialSwitch toggle) {
        this.label = label;
        this.activity = activity;
        this.seekBar = seekBar;
        this.toggle = toggle;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.activity, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(button, "<unused var>");
        SettingsActivity.updateSliderState(this.label, this.activity, this.seekBar, this.toggle);
    }
}
