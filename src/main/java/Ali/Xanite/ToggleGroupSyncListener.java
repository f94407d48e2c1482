/*
 * On any check change in a toggle group, asks SettingsActivity to resync the parent group, its
 * sub-option view and its sub-group. The group, id and checked flag from the event are ignored.
 */
package Ali.Xanite;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;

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
        // Uses the three references fixed at construction, so each listener serves one set of
        // parent group, sub-options and sub-group.
        SettingsActivity.syncToggleGroupWithSubOptions(parentGroup, subOptions, subGroup);
    }
}
