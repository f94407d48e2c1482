/*
 * Delivers the result of a GPU driver install back to the setup wizard's driver page. It shows a
 * long failure toast when installed is false and refreshes the page's driver state in both cases.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
import android.widget.Toast;

public final class GpuDriverFailureRunnable implements Runnable {
    public final SetupWizardActivity.GpuDriverPage page;
    public final boolean installed;
    public final Context context;

    public GpuDriverFailureRunnable(SetupWizardActivity.GpuDriverPage page, boolean installed, Context context) {
        this.page = page;
        this.installed = installed;
        this.context = context;
    }

    @Override
    public final void run() {
        // Does nothing while isAdded() is false.
        if (!page.isAdded()) {
            return;
        }
        if (!this.installed) {
            Toast.makeText(this.context, R.string.settings_gpu_driver_install_failed, Toast.LENGTH_LONG).show();
        }
        page.refreshDriverState();
    }
}
