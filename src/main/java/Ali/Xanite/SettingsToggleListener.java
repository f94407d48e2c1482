package Ali.Xanite;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.List;

/**
 * Any change, on or off, recomputes the slider and label through updateSliderState. The new
 * checked value z is not passed; the switch itself is.
 */
public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public final MaterialSwitch toggle;
    public final TextView label;
    public final SeekBar seekBar;

    public SettingsToggleListener(TextView textView, SettingsActivity settingsActivity, SeekBar seekBar, MaterialSwitch materialSwitch) {
        this.label = textView;
        this.activity = settingsActivity;
        this.seekBar = seekBar;
        this.toggle = materialSwitch;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        List list = SettingsActivity.ENTRIES;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.activity, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        SettingsActivity.updateSliderState(this.label, this.activity, this.seekBar, this.toggle);
    }
}
