/*
 * Dispatches the results of the settings screen's document pickers. Most branches first try to
 * keep a persistable read and write grant and ignore a refusal. Dashboard imports need an HDD root
 * and run through runOnHdd. Imports and exports of emulator files start only when the activity is
 * not busy, and they set importing or exporting before starting a worker thread. The debug log is
 * written on the calling thread. The last branch asks for confirmation before changing the save
 * HDD.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One callback type serves several pickers, and mode picks the branch. result is a Uri, except in
 * mode 5, where it is a List<Uri>. A null Uri is ignored.
 */
public final class SettingsUriHandler implements androidx.activity.result.ActivityResultCallback {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsUriHandler(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        SettingsActivity activity = this.activity;
        switch (this.mode) {
            // Mode 0 takes no persistable grant and checks neither the busy state nor the HDD. It
            // only starts a UriTask in mode 1 on a new thread.
            case 0: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    new Thread(new UriTask(activity, uri, 1)).start();
                }
                return;
            }
            // The zip check comes before the HDD lookup, so a wrong file type is reported even
            // when no HDD is present.
            case 1: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    // 3 = read | write grant flags
                    try {
                        activity.getContentResolver().takePersistableUriPermission(uri, 3);
                    } catch (SecurityException e) {
                    }
                    if (!activity.isZipUri(uri)) {
                        Toast.makeText(activity, R.string.settings_dashboard_import_pick_zip_error, Toast.LENGTH_LONG).show();
                    } else {
                        File hddRoot = activity.getHddRoot();
                        if (hddRoot == null) {
                            Toast.makeText(activity, R.string.settings_hdd_status_missing, Toast.LENGTH_LONG).show();
                        } else {
                            activity.runOnHdd(hddRoot, new DashboardImportTransformer(activity, uri, 1));
                        }
                    }
                }
                return;
            }
            // Mode 2 skips the zip check and runs the transformer in mode 0. A missing HDD gets
            // the same message as in mode 1.
            case 2: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    try {
                        activity.getContentResolver().takePersistableUriPermission(uri, 3);
                    } catch (SecurityException e) {
                    }
                    File file = activity.getHddRoot();
                    if (file == null) {
                        Toast.makeText(activity, R.string.settings_hdd_status_missing, Toast.LENGTH_LONG).show();
                    } else {
                        activity.runOnHdd(file, new DashboardImportTransformer(activity, uri, 0));
                    }
                }
                return;
            }
            // Mode 3 opens the target in "w" mode and writes on the calling thread. A null stream,
            // a write error or a close error all end in the failure toast, which shows "unknown
            // error" when the exception has no message.
            case 3: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    try {
                        OutputStream outputStream = activity.getContentResolver().openOutputStream(uri, "w");
                        if (outputStream == null) {
                            throw new IOException("Could not open the selected export location.");
                        }
                        try {
                            DebugLog.writeTo(activity, outputStream);
                        } catch (Throwable t) {
                            // closes the stream, keeping the original failure
                            kotlin.io.CloseableKt.closeFinally(outputStream, t);
                            throw t;
                        }
                        outputStream.close();
                        Toast.makeText(activity, R.string.settings_export_debug_log_success, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        String message = e.getMessage();
                        Toast.makeText(activity, activity.getString(R.string.settings_export_debug_log_failed, message == null ? "unknown error" : message), Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            // If the activity is busy, a valid zip is dropped without any message. Otherwise the
            // flag is set and refreshBusyState runs on this thread before the worker starts.
            case 4: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    try {
                        activity.getContentResolver().takePersistableUriPermission(uri, 3);
                    } catch (SecurityException e) {
                    }
                    if (!activity.isZipUri(uri)) {
                        Toast.makeText(activity, R.string.settings_import_emulator_files_pick_zip_error, Toast.LENGTH_LONG).show();
                    } else if (!activity.isBusy()) {
                        activity.importing = true;
                        activity.refreshBusyState();
                        Toast.makeText(activity, R.string.settings_import_emulator_files_working, Toast.LENGTH_SHORT).show();
                        new Thread(new UriTask(activity, uri, 0)).start();
                    }
                }
                return;
            }
            // A grant is attempted for every Uri, even when the import is then skipped because the
            // activity is busy. The whole list goes to DispatchRunnable in mode 7.
            case 5: {
                List<Uri> uris = (List<Uri>) result;
                // result must be a non-null list here. An empty list does nothing.
                if (!uris.isEmpty()) {
                    for (Uri uri : uris) {
                        try {
                            activity.getContentResolver().takePersistableUriPermission(uri, 3);
                        } catch (SecurityException e) {
                        }
                    }
                    if (!activity.isBusy()) {
                        activity.importing = true;
                        activity.refreshBusyState();
                        Toast.makeText(activity, R.string.settings_import_emulator_files_working, Toast.LENGTH_SHORT).show();
                        new Thread(new DispatchRunnable(7, activity, uris)).start();
                    }
                }
                return;
            }
            // Each name in exportFileNames is looked up, and only existing regular files are
            // collected, so missing ones are skipped. An empty list still starts the export
            // thread. This branch takes no persistable grant.
            case 6: {
                Uri uri = (Uri) result;
                if (uri != null && !activity.isBusy()) {
                    Iterable<String> iterable = SettingsActivity.exportFileNames;
                    ArrayList<File> files = new ArrayList<>();
                    for (String name : iterable) {
                        File file = activity.findEmulatorFile(name);
                        if (file != null && file.isFile()) {
                            files.add(file);
                        }
                    }
                    activity.exporting = true;
                    activity.refreshBusyState();
                    Toast.makeText(activity, R.string.settings_export_emulator_files_working, Toast.LENGTH_SHORT).show();
                    new Thread(new TaskRunnable(activity, uri, files, 2)).start();
                }
                return;
            }
            // Only the OK button passes the Uri to SettingsDialogClick in mode 2. Cancel just
            // dismisses the dialog, and the grant taken above stays in place.
            default: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    try {
                        activity.getContentResolver().takePersistableUriPermission(uri, 3);
                    } catch (SecurityException e) {
                    }
                    com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                    builder.setTitle(R.string.settings_change_save_hdd_action);
                    builder.setMessage(R.string.settings_change_save_hdd_message);
                    builder.setPositiveButton(android.R.string.ok, new SettingsDialogClick(2, activity, uri));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
                return;
            }
        }
    }
}
