package Ali.Xanite;

import Ali.Xanite.green.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

/**
 * Reports a GPU driver install result. It creates and shows dialogs, so it has to run on the UI
 * thread.
 */
public final class GpuDriverResultRunnable implements Runnable {
    
    public final boolean success;
    
    public final SettingsActivity activity;

    public GpuDriverResultRunnable(boolean success, SettingsActivity settingsActivity) {
        this.success = success;
        this.activity = settingsActivity;
    }

    @Override
    public final void run() {
        List list = SettingsActivity.DEFAULT_ENTRIES;
        boolean installed = this.success;
        SettingsActivity settingsActivity = this.activity;
        // Only on success is the driver info refreshed, after the dialog is shown. A failure shows
        // the error dialog and leaves the info as it was.
        if (installed) {
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(settingsActivity, 0);
            dialogBuilder.setTitle(R.string.settings_gpu_driver_installed);
            dialogBuilder.setPositiveButton(android.R.string.ok, null);
            dialogBuilder.show();
            settingsActivity.refreshGpuDriverInfo();
            return;
        }
        MaterialAlertDialogBuilder dialogBuilder2 = new MaterialAlertDialogBuilder(settingsActivity, 0);
        dialogBuilder2.setTitle(R.string.settings_gpu_driver_install_failed);
        dialogBuilder2.setPositiveButton(android.R.string.ok, null);
        dialogBuilder2.show();
    }
}
