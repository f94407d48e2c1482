/*
 * Handles a toggle-group selection for one of two activities, chosen by mode. Mode 0 switches the
 * console mode from the settings screen. Any other mode saves the UI orientation in the setup
 * wizard and applies it. The stored activity is cast to the type its mode expects, so pairing a
 * mode with the wrong activity throws ClassCastException.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

public final class CheckedChangeListener implements com.google.android.material.button.MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final int mode;
    public final BaseGamepadActivity activity;

    public CheckedChangeListener(BaseGamepadActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onButtonChecked(com.google.android.material.button.MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        switch (this.mode) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) this.activity;
                // The group also reports the button that becomes unchecked. Only the checked event
                // does anything.
                if (isChecked) {
                    FeatureFlags target;
                    if (checkedId == R.id.btn_console_x360) {
                        target = FeatureFlags.XBOX360;
                    } else {
                        target = FeatureFlags.XBOX;
                    }
                    // If the chosen mode is already the active one, no switch is made.
                    if (target != Xbox360Library.getConsoleMode(settingsActivity)) {
                        ClaimOutcome.switchConsoleMode(settingsActivity, target);
                    }
                }
                break;
            default:
                SetupWizardActivity setupWizardActivity = (SetupWizardActivity) this.activity;
                if (isChecked) {
                    // Any id other than btn_orientation_horizontal counts as PORTRAIT. The
                    // preference is written before the activity requests the new orientation.
                    UiOrientation orientation = checkedId == R.id.btn_orientation_horizontal ? UiOrientation.LANDSCAPE : UiOrientation.PORTRAIT;
                    setupWizardActivity.getPrefs().edit().putString("setting_ui_orientation", orientation.prefValue).apply();
                    setupWizardActivity.setRequestedOrientation(orientation.orientationCode);
                }
                break;
        }
    }
}
