package Ali.Xanite;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Every check change, whatever the button or state, re-syncs the group with its sub-options view.
 */
public final class ToggleGroupSyncListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final MaterialButtonToggleGroup parentGroup;
    public final View subOptions;
    public final MaterialButtonToggleGroup subGroup;

    public ToggleGroupSyncListener(MaterialButtonToggleGroup parentGroup, View subOptions, MaterialButtonToggleGroup subGroup) {
        this.parentGroup = parentGroup;
        this.subOptions = subOptions;
        this.subGroup = subGroup;
    }

    @Override // MaterialButtonToggleGroup.OnButtonCheckedListener
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        MaterialButtonToggleGroup this$0 = this.parentGroup;
        View this_syncToggleGroupWithSubOptions = this.subOptions;
        MaterialButtonToggleGroup toggle = this.subGroup;
        SettingsActivity.syncToggleGroupWithSubOptions(this$0, this_syncToggleGroupWithSubOptions, toggle);
    }
}
