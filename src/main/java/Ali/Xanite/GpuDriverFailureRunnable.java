package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
import android.widget.Toast;

public final class GpuDriverFailureRunnable implements Runnable {
    public final SetupWizardActivity.GpuDriverPage page;
    public final boolean installed;
    public final Context context;

    public GpuDriverFailureRunnable(SetupWizardActivity.GpuDriverPage gpuDriverPage, boolean z5, Context context) {
        this.page = gpuDriverPage;
        this.installed = z5;
        this.context = context;
    }

    @Override
    public final void run() {
        SetupWizardActivity.GpuDriverPage gpuDriverPage = this.page;
        // Does nothing while n() is false.
        if (!gpuDriverPage.isAdded()) {
            return;
        }
        // The toast appears only when installation failed, but the driver state is refreshed in
        // both cases.
        if (!this.installed) {
            Toast.makeText(this.context, R.string.settings_gpu_driver_install_failed, 1).show();
        }
        gpuDriverPage.refreshDriverState();
    }
}
