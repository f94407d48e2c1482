package Ali.Xanite;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Every check change, whatever the button or state, re-syncs the group with its sub-options view.
 */
public final class ToggleGroupSyncListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final MaterialButtonToggleGroup firstGroup;
    public final View syncView;
    public final MaterialButtonToggleGroup secondGroup;

    public ToggleGroupSyncListener(MaterialButtonToggleGroup firstGroup, View syncView, MaterialButtonToggleGroup secondGroup) {
        this.firstGroup = firstGroup;
        this.syncView = syncView;
        this.secondGroup = secondGroup;
    }

    @Override // x2.g_2
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        MaterialButtonToggleGroup this$0 = this.firstGroup;
        View this_syncToggleGroupWithSubOptions = this.syncView;
        MaterialButtonToggleGroup toggle = this.secondGroup;
        SettingsActivity.syncToggleGroupWithSubOptions(this$0, this_syncToggleGroupWithSubOptions, toggle);
    }
}
