/*
 * Runs on the UI thread after a settings background task to apply its outcome. Kinds 0 and 1
 * finish an emulator-file import: they hand the file list to the activity or show the error in a
 * toast. Any other kind finishes a save-HDD change: it refreshes the HDD status and the retail
 * init button, or shows the error.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import java.util.List;

/**
 * Result is a success value or a kotlin.Result failure; every branch clears its busy flag first so the
 * UI unlocks either way.
 */
public final class SettingsResultRunnable implements Runnable {

    /** Selects which action run() performs. */
    public final int kind;
    public final SettingsActivity activity;
    /** Result value or failure produced by the background task. */
    public final Object result;

    public SettingsResultRunnable(final SettingsActivity activity, final Object result, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        switch (kind) {
        case 0: {
            final SettingsActivity activity = this.activity;
            final Object result = this.result;
            activity.importing = false;
            activity.refreshBusyState();
            // A result that is not a failure must be the imported file list, because it is cast to
            // List here.
            if (!(result instanceof kotlin.Result.Failure)) activity.onEmulatorFilesImported((List) result);
            final Throwable failure = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
            if (failure == null) return;
            String message = failure.getMessage();
            // A failure with no message falls back to a generic unknown-error string inside the
            // import-failed text.
            if (message == null) message = activity.getString(R.string.settings_import_emulator_files_unknown_error);
            Toast.makeText(activity, activity.getString(R.string.settings_import_emulator_files_failed, message), Toast.LENGTH_LONG).show();
            return;
        }
        case 1: {
            final SettingsActivity activity = this.activity;
            final Object result = this.result;
            activity.importing = false;
            activity.refreshBusyState();
            // Kind 1 repeats kind 0 step for step, so both import paths report their outcome the
            // same way.
            if (!(result instanceof kotlin.Result.Failure)) activity.onEmulatorFilesImported((List) result);
            final Throwable failure = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
            if (failure == null) return;
            String message = failure.getMessage();
            if (message == null) message = activity.getString(R.string.settings_import_emulator_files_unknown_error);
            Toast.makeText(activity, activity.getString(R.string.settings_import_emulator_files_failed, message), Toast.LENGTH_LONG).show();
            return;
        }
        default: {
            final SettingsActivity activity = this.activity;
            final Object result = this.result;
            activity.changingSaveHdd = false;
            activity.refreshBusyState();
            if (!(result instanceof kotlin.Result.Failure)) {
                activity.refreshSaveHddStatus();
                // The retail HDD button is found by id and cast to MaterialButton so its state can
                // follow the new save HDD.
                final View retailHddButton = activity.findViewById(R.id.btn_initialize_retail_hdd);
                activity.updateHddInitButton((MaterialButton) retailHddButton);
                Toast.makeText(activity, R.string.settings_change_save_hdd_success, Toast.LENGTH_LONG).show();
            }
            final Throwable failure = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
            if (failure == null) return;
            final String message = failure.getMessage();
            // Unlike the import branches, a failure with no message shows the exception's simple
            // class name, for example IOException.
            final String shown = message != null ? message : failure.getClass().getSimpleName();
            Toast.makeText(activity, activity.getString(R.string.settings_change_save_hdd_failed, shown), Toast.LENGTH_LONG).show();
            return;
        }
        }
    }
}
