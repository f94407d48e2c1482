/*
 * Runs the hand-off when an exit animation ends: mode 1 tells XboxDashboardActivity that its intro
 * is over, and any other mode starts the dashboard and closes the calling activity.
 */
package Ali.Xanite;

import android.app.Activity;
import android.content.Intent;

/**
 * Continues once an exit animation has ended. Mode 0: the setup wizard has
 * finished, so it hands over to the dashboard, which fades in from the snapshot the wizard kept.
 */
public final class IntroListener {
    public final int mode;
    public final Activity activity;

    public IntroListener(int mode, Activity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    public void onFinished() {
        if (mode == 1) {
            // Mode 1: the dashboard's intro has ended.
            ((XboxDashboardActivity) activity).onIntroFinished();
            return;
        }
        activity.startActivity(new Intent(activity, XboxDashboardActivity.class));
        // No window animation: the dashboard cross-fades from the snapshot itself.
        activity.overridePendingTransition(0, 0);
        // Finishing takes the calling activity off the back stack, so Back from the dashboard does
        // not reopen it.
        activity.finish();
    }
}
