/*
 * Reports the outcome of a GPU driver install. Given a success flag and the settings screen, run()
 * shows a dialog with the matching title and an OK button. Only on success does it also ask the
 * activity to refresh its driver info.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;


public final class GpuDriverResultRunnable implements Runnable {
    
    public final boolean success;
    
    public final SettingsActivity activity;

    public GpuDriverResultRunnable(boolean success, SettingsActivity activity) {
        this.success = success;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (success) {
            MaterialAlertDialogBuilder successBuilder = new MaterialAlertDialogBuilder(activity, 0);
            successBuilder.setTitle(R.string.settings_gpu_driver_installed);
            // A null listener on OK means the button just dismisses the dialog.
            successBuilder.setPositiveButton(android.R.string.ok, null);
            successBuilder.show();
            activity.refreshGpuDriverInfo();
            return;
        }
        MaterialAlertDialogBuilder failureBuilder = new MaterialAlertDialogBuilder(activity, 0);
        failureBuilder.setTitle(R.string.settings_gpu_driver_install_failed);
        failureBuilder.setPositiveButton(android.R.string.ok, null);
        failureBuilder.show();
    }
}
