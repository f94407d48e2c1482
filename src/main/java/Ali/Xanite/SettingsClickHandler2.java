/*
 * Dispatches one of five dialog-button actions, chosen by a fixed action code, against an owning
 * activity. Each branch casts the owner to the activity type that branch needs. Codes 0 to 3
 * expect a SettingsActivity, and any other code expects an InsigniaSetupActivity, so a mismatched
 * pairing throws ClassCastException on click. The branches do the following: close settings with a
 * fade, clear cache and cache-like files and report a count, open an import-source chooser, reset
 * the GPU driver directory, or clear stored Insignia setup preferences.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renrivio.haku_x.GpuDriverHelper;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class SettingsClickHandler2 implements DialogInterface.OnClickListener {
    public final int action;
    public final BaseGamepadActivity owner;

    public SettingsClickHandler2(BaseGamepadActivity baseGamepadActivity, int action) {
        this.action = action;
        this.owner = baseGamepadActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        // Passed only as the theme argument of the dialog builder in case 3, where no dialog style
        // is chosen here.
        int defaultTheme = 0;
        BaseGamepadActivity owner = this.owner;
        switch (action) {
            case 0: {
                SettingsActivity settingsActivity = (SettingsActivity) owner;
                settingsActivity.finish();
                // Called right after finish so that the fade animations apply to the transition
                // that closes this screen.
                settingsActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return;
            }
            case 1: {
                SettingsActivity settingsActivity = (SettingsActivity) owner;
                // Running total that starts at zero deletions and no failures. Each directory's
                // result replaces it with a new merged instance rather than mutating it.
                CacheClearResult cacheClearResult = new CacheClearResult(0, false);
                ArrayList cacheDirs = new ArrayList();
                cacheDirs.add(settingsActivity.getCacheDir());
                cacheDirs.add(settingsActivity.getCodeCacheDir());
                File externalCacheDir = settingsActivity.getExternalCacheDir();
                // There is no external cache directory when external storage is unavailable, so it
                // is left out of the list.
                if (externalCacheDir != null) {
                    cacheDirs.add(externalCacheDir);
                }
                List cacheDirList = cacheDirs;
                // Removes duplicates by absolute path, keeping the first occurrence and the
                // original order. A directory reached through two getters is therefore cleared and
                // counted once.
                HashSet seenCachePaths = new HashSet();
                ArrayList uniqueCacheDirs = new ArrayList();
                ListIterator cacheDirIterator = cacheDirList.listIterator(0);
                while (true) {
                    ListIterator cacheDirCursor = cacheDirIterator;
                    if (!cacheDirCursor.hasNext()) {
                        break;
                    }
                    Object cacheDirEntry = cacheDirCursor.next();
                    if (seenCachePaths.add(((File) cacheDirEntry).getAbsolutePath())) {
                        uniqueCacheDirs.add(cacheDirEntry);
                    }
                }
                Iterator uniqueCacheDirIterator = uniqueCacheDirs.iterator();
                while (uniqueCacheDirIterator.hasNext()) {
                    File cacheDir = (File) uniqueCacheDirIterator.next();
                    CacheClearResult cacheDirResult;
                    // A null or missing directory adds nothing and is not treated as a failure.
                    if (cacheDir != null && cacheDir.exists()) {
                        File[] children = cacheDir.listFiles();
                        // listFiles returns null for a non-directory or an I/O error. This case is
                        // also counted as zero deletions with no failure.
                        if (children == null) {
                            cacheDirResult = new CacheClearResult(0, false);
                        } else {
                            int deleted = 0;
                            boolean failed = false;
                            for (File child : children) {
                                // A deletion that throws counts as a failed deletion.
                                Object outcome;
                                try {
                                    outcome = FilesKt.deleteRecursively(child);
                                } catch (Throwable e) {
                                    outcome = ResultKt.createFailure(e);
                                }
                                // deleteRecursively returns false when anything under the child
                                // remains. A thrown error is turned into the same false. For
                                // example, with three children and one that cannot be removed, the
                                // result is 2 deleted and failed set to true.
                                Boolean fallback = Boolean.FALSE;
                                if (outcome instanceof Result.Failure) {
                                    outcome = fallback;
                                }
                                if ((Boolean) outcome) {
                                    deleted++;
                                } else {
                                    failed = true;
                                }
                            }
                            cacheDirResult = new CacheClearResult(deleted, failed);
                        }
                    } else {
                        cacheDirResult = new CacheClearResult(0, false);
                    }
                    // Merges results by adding the deleted counts and ORing the failure flags, so
                    // a single failing directory marks the whole run as partial.
                    cacheClearResult = new CacheClearResult(cacheClearResult.deletedEntries + cacheDirResult.deletedEntries, cacheClearResult.hadFailures || cacheDirResult.hadFailures);
                }
                // Of the files directories, clearCacheDir deletes only the cache entries
                // (SettingsActivity.CACHE_ENTRIES), merged into the same total as the cache
                // directories; the user's files there stay.
                ArrayList filesDirs = new ArrayList();
                filesDirs.add(settingsActivity.getFilesDir());
                File externalFilesDir = settingsActivity.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    filesDirs.add(externalFilesDir);
                }
                List filesDirList = filesDirs;
                HashSet seenFilesPaths = new HashSet();
                ArrayList uniqueFilesDirs = new ArrayList();
                ListIterator filesDirIterator = filesDirList.listIterator(0);
                while (true) {
                    ListIterator filesDirCursor = filesDirIterator;
                    if (!filesDirCursor.hasNext()) {
                        break;
                    }
                    Object filesDirEntry = filesDirCursor.next();
                    if (seenFilesPaths.add(((File) filesDirEntry).getAbsolutePath())) {
                        uniqueFilesDirs.add(filesDirEntry);
                    }
                }
                Iterator uniqueFilesDirIterator = uniqueFilesDirs.iterator();
                while (uniqueFilesDirIterator.hasNext()) {
                    File filesDir = (File) uniqueFilesDirIterator.next();
                    // Both entries were non-null when added, because the external one was
                    // null-checked, so this only guards getFilesDir.
                    Intrinsics.checkNotNull(filesDir);
                    CacheClearResult filesDirResult = SettingsActivity.clearCacheDir(filesDir);
                    cacheClearResult = new CacheClearResult(cacheClearResult.deletedEntries + filesDirResult.deletedEntries, cacheClearResult.hadFailures || filesDirResult.hadFailures);
                }
                // Any failure selects the partial message, even when entries were deleted.
                // Otherwise a positive count selects success, and zero selects empty. For example,
                // 5 deleted with one failure gives the partial message. The count is passed as the
                // format argument in all three cases.
                Toast.makeText(settingsActivity, settingsActivity.getString(cacheClearResult.hadFailures ? R.string.settings_clear_cache_partial : cacheClearResult.deletedEntries > 0 ? R.string.settings_clear_cache_success : R.string.settings_clear_cache_empty, cacheClearResult.deletedEntries), Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                SettingsActivity settingsActivity = (SettingsActivity) owner;
                String[] options = new String[]{settingsActivity.getString(R.string.settings_import_emulator_files_source_zip), settingsActivity.getString(R.string.settings_import_emulator_files_source_files)};
                // Converts dp sizes to pixels. At density 2.0, the 20dp side padding becomes 40px.
                float density = settingsActivity.getResources().getDisplayMetrics().density;
                // Still empty while the buttons and their listeners are built. It is filled after
                // create and before show, so a button click can reach and close the dialog.
                Ref.ObjectRef dialogRef = new Ref.ObjectRef();
                LinearLayout buttons = new LinearLayout(settingsActivity);
                buttons.setOrientation(LinearLayout.VERTICAL);
                int horizontalPadding = (int) (20 * density);
                buttons.setPadding(horizontalPadding, (int) (12 * density), horizontalPadding, 0);
                // Index 0 is the zip source and index 1 is the files source, matching the order of
                // options. The index is handed to each ImportChooserListener so it can tell which
                // button was pressed.
                for (int index = 0; index < 2; index++) {
                    MaterialButton button = new MaterialButton(settingsActivity, null, R.attr.materialButtonOutlinedStyle);
                    button.setText(options[index]);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buttonParams.bottomMargin = (int) (8 * density);
                    button.setLayoutParams(buttonParams);
                    button.setOnClickListener(new ImportChooserListener(dialogRef, index, settingsActivity, 1));
                    buttons.addView(button);
                }
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(settingsActivity, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                dialogBuilder.setTitle(R.string.settings_import_emulator_files_source_title);
                dialogBuilder.setView(buttons);
                // The null listener leaves cancel with the default dialog behavior of simply
                // dismissing.
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                Dialog dialog = dialogBuilder.create();
                dialogRef.element = dialog;
                dialog.show();
                return;
            }
            case 3: {
                SettingsActivity settingsActivity = (SettingsActivity) owner;
                // Deletes the whole driver directory, then recreates it empty, so the path exists
                // again after the reset.
                FilesKt.deleteRecursively(new File(GpuDriverHelper.getGpuDriverDir()));
                new File(GpuDriverHelper.getGpuDriverDir()).mkdirs();
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(settingsActivity, defaultTheme);
                dialogBuilder.setTitle(R.string.settings_gpu_driver_reset_done);
                dialogBuilder.setPositiveButton(android.R.string.ok, null);
                dialogBuilder.show();
                // Runs after the directory is recreated, so reloaded settings see the reset driver
                // state.
                settingsActivity.reloadSettings();
                return;
            }
            default:
                InsigniaSetupActivity insigniaSetupActivity = (InsigniaSetupActivity) owner;
                Intrinsics.checkNotNullParameter(insigniaSetupActivity, "this$0");
                SharedPreferences sharedPreferences = insigniaSetupActivity.prefs;
                // prefs is set later than construction. A null here means it was never
                // initialized, and the call throws instead of continuing.
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Removes all four Insignia keys in one editor. apply saves asynchronously. The
                // status and the step list are then refreshed from the cleared values.
                sharedPreferences.edit().remove("insignia_dashboard_skipped").remove("insignia_has_code").remove("insignia_signed_up").remove("insigniaSetupUri").apply();
                String string = insigniaSetupActivity.getString(R.string.insignia_cleared);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                insigniaSetupActivity.showStatus(string);
                insigniaSetupActivity.refreshSteps();
                return;
        }
    }
}
