/*
 * Reacts to a compound button's check change by unchecking a second, stored switch. The action
 * field picks the case, cases 0 and 1 behave identically, and any other action does nothing.
 */
package Ali.Xanite;

import android.widget.CompoundButton;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final CompoundButton button;

    /**
     * The stored button must be a MaterialSwitch, or the cast in either case throws
     * ClassCastException.
     */
    public CheckChangeListener(CompoundButton button, int action) {
        this.action = action;
        this.button = button;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int currentAction = action;
        CompoundButton compoundButton = button;
        switch (currentAction) {
            case 0:
                MaterialSwitch firstSwitch = (MaterialSwitch) compoundButton;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
                // Only a change to checked acts; a change to unchecked returns without touching
                // the stored switch.
                if (isChecked) {
                    firstSwitch.setChecked(false);
                    return;
                }
                return;
            case 1:
                MaterialSwitch secondSwitch = (MaterialSwitch) compoundButton;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
                if (isChecked) {
                    secondSwitch.setChecked(false);
                    return;
                }
                return;
        }
    }
}
