/*
 * Routes clicks on the dashboard screen by mode. It can cycle the UI orientation, toggle the
 * console mode, go back, or close the task. The remaining modes open the game library, the online
 * screen for the current console, or settings, each with the same slide transition.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

public final class XboxDashboardClickListener implements View.OnClickListener {
    public final int mode;
    public final XboxDashboardActivity activity;

    public XboxDashboardClickListener(XboxDashboardActivity xboxDashboardActivity, int mode) {
        this.mode = mode;
        this.activity = xboxDashboardActivity;
    }

    @Override
    public final void onClick(View view) {
        XboxDashboardActivity xboxDashboardActivity = this.activity;
        switch (this.mode) {
            case 0: {
                // Maps the current orientation's ordinal to the next choice: 0 becomes PORTRAIT, 1
                // or 2 becomes LANDSCAPE, 3 or 4 becomes FOLLOW_DEVICE. For example, ordinal 2
                // moves to LANDSCAPE. Reordering that enum's constants changes this cycle, and any
                // ordinal above 4 throws.
                int ordinal = ClaimOutcome.currentOrientation(xboxDashboardActivity).ordinal();
                UiOrientation orientation;
                if (ordinal == 0) {
                    orientation = UiOrientation.PORTRAIT;
                } else if (ordinal == 1 || ordinal == 2) {
                    orientation = UiOrientation.LANDSCAPE;
                } else if (ordinal == 3 || ordinal == 4) {
                    orientation = UiOrientation.FOLLOW_DEVICE;
                } else {
                    // no enum branch matched
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                // The preference is written before updateOrientationUi
                // runs.
                SharedPreferences sharedPreferences = xboxDashboardActivity.getApplicationContext().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("setting_ui_orientation", orientation.prefValue).apply();
                xboxDashboardActivity.updateOrientationUi();
                xboxDashboardActivity.setRequestedOrientation(orientation.orientationCode);
                return;
            }
            case 1: {
                Intent intent = new Intent(xboxDashboardActivity, GameLibraryActivity.class);
                xboxDashboardActivity.startActivity(intent);
                xboxDashboardActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
                return;
            }
            case 2: {
                // Xbox 360 mode opens XboxLive360Activity, and any other console mode opens the
                // Insignia setup.
                Class<?> target = Xbox360Library.getConsoleMode(xboxDashboardActivity).isXbox360() ? XboxLive360Activity.class : InsigniaSetupActivity.class;
                xboxDashboardActivity.startActivity(new Intent(xboxDashboardActivity, target));
                xboxDashboardActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
                return;
            }
            case 3: {
                Intent intent = new Intent(xboxDashboardActivity, SettingsActivity.class);
                xboxDashboardActivity.startActivity(intent);
                xboxDashboardActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
                return;
            }
            case 4: {
                // toggles between the two console modes
                ClaimOutcome.switchConsoleMode(xboxDashboardActivity, Xbox360Library.getConsoleMode(xboxDashboardActivity).isXbox360() ? FeatureFlags.XBOX : FeatureFlags.XBOX360);
                return;
            }
            case 5: {
                // Goes through the back dispatcher, so any registered back callbacks run instead
                // of the activity simply finishing.
                xboxDashboardActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            default: {
                // Finishes this activity and every activity below it in the task that shares its
                // affinity.
                xboxDashboardActivity.finishAffinity();
                return;
            }
        }
    }
}
