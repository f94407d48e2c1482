/*
 * Routes clicks on the Insignia setup screen by mode. Mode 0 closes the activity, mode 1 opens the
 * guide, and every other mode continues the setup.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.view.View;

public final class InsigniaSetupClickListener implements View.OnClickListener {
    public final int mode;
    public final InsigniaSetupActivity activity;

    public InsigniaSetupClickListener(InsigniaSetupActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.finish();
                break;
            case 1:
                // The guide address is read from the insignia_url_guide string resource at click
                // time and passed to openUrl.
                String guideUrl = this.activity.getString(R.string.insignia_url_guide);
                this.activity.openUrl(guideUrl);
                break;
            case 2:
                this.activity.continueSetup();
                break;
            default:
                this.activity.continueSetup();
                break;
        }
    }
}
