/*
 * Routes straight on to the right screen and closes itself, showing no UI of its own. The choice
 * rests on the setup_complete flag in xaniteog_prefs and on whether LicenseNative.b returns zero.
 */
package Ali.Xanite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where a valid licence leads, and where a finished game returns: the setup wizard until setup is
 * complete, then the dashboard. Without a valid licence it opens the licence gate instead.
 */
public final class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean setupComplete = getSharedPreferences("xaniteog_prefs", MODE_PRIVATE).getBoolean("setup_complete", false);
        if (LicenseNative.b(this) != 0) {
            startActivity(new Intent(this, ActivationGatewayActivity.class));
        } else {
            startActivity(new Intent(this, setupComplete ? XboxDashboardActivity.class : SetupWizardActivity.class));
        }
        overridePendingTransition(0, 0);
        // Finishing keeps this router out of the back stack, so Back never lands on it.
        finish();
    }
}
