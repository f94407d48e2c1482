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

/**
 * One listener type serves several dialogs. The action number picks the behaviour, and the owner
 * is cast to the activity that behaviour expects; a mismatched owner throws ClassCastException.
 */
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
        int defaultTheme = 0;
        BaseGamepadActivity owner = this.owner;
        switch (action) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) owner;
                settingsActivity.finish();
                // Replaces the default exit animation with a fade.
                settingsActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return;
            case 1:
                SettingsActivity settingsActivity2 = (SettingsActivity) owner;
                // The running total starts at zero deletions with no failures. Each directory's
                // result is added to it.
                CacheClearResult cacheClearResult = new CacheClearResult(0, false);
                ArrayList cacheDirs = new ArrayList();
                cacheDirs.add(settingsActivity2.getCacheDir());
                cacheDirs.add(settingsActivity2.getCodeCacheDir());
                // This is null while external storage is unavailable, so it is added only when
                // present.
                File externalCacheDir = settingsActivity2.getExternalCacheDir();
                if (externalCacheDir != null) {
                    cacheDirs.add(externalCacheDir);
                }
                List distinct = cacheDirs;
                HashSet seenPaths = new HashSet();
                ArrayList uniqueCacheDirs = new ArrayList();
                ListIterator it = distinct.listIterator(0);
                while (true) {
                    ListIterator actionIterator = it;
                    if (!actionIterator.hasNext()) {
                        break;
                    }
                    Object entry = actionIterator.next();
                    // Keeps the first File for each absolute path, so two File objects naming the
                    // same directory are cleared only once.
                    if (seenPaths.add(((File) entry).getAbsolutePath())) {
                        uniqueCacheDirs.add(entry);
                    }
                }
                Iterator it2 = uniqueCacheDirs.iterator();
                while (it2.hasNext()) {
                    File file = (File) it2.next();
                    CacheClearResult dirResult;
                    // A missing directory, or one whose listing returns null, adds zero deletions
                    // and no failure.
                    if (file != null && file.exists()) {
                        File[] children = file.listFiles();
                        if (children == null) {
                            dirResult = new CacheClearResult(0, false);
                        } else {
                            int deleted = 0;
                            boolean failed = false;
                            // Only top-level children are counted. A deleted folder counts as one
                            // entry however many files it held.
                            for (File child : children) {
                                // A deletion that throws counts as a failed deletion.
                                Object outcome;
                                try {
                                    outcome = FilesKt.deleteRecursively(child);
                                } catch (Throwable e) {
                                    outcome = ResultKt.createFailure(e);
                                }
                                Boolean fallback = Boolean.FALSE;
                                // Any Failure result becomes false, so the loop always sees a
                                // Boolean.
                                if (outcome instanceof Result.Failure) {
                                    outcome = fallback;
                                }
                                if ((Boolean) outcome) {
                                    deleted++;
                                } else {
                                    failed = true;
                                }
                            }
                            dirResult = new CacheClearResult(deleted, failed);
                        }
                    } else {
                        dirResult = new CacheClearResult(0, false);
                    }
                    cacheClearResult = new CacheClearResult(cacheClearResult.deletedEntries + dirResult.deletedEntries, cacheClearResult.hadFailures || dirResult.hadFailures);
                }
                // Of the files directories, clearCacheDir deletes only the cache entries
                // (SettingsActivity.CACHE_ENTRIES), merged into the same total as the cache
                // directories; the user's files there stay.
                ArrayList filesDirs = new ArrayList();
                filesDirs.add(settingsActivity2.getFilesDir());
                File externalFilesDir = settingsActivity2.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    filesDirs.add(externalFilesDir);
                }
                List distinct2 = filesDirs;
                HashSet seenPaths2 = new HashSet();
                ArrayList uniqueFilesDirs = new ArrayList();
                ListIterator it3 = distinct2.listIterator(0);
                while (true) {
                    ListIterator actionIterator2 = it3;
                    if (!actionIterator2.hasNext()) {
                        break;
                    }
                    Object entry2 = actionIterator2.next();
                    if (seenPaths2.add(((File) entry2).getAbsolutePath())) {
                        uniqueFilesDirs.add(entry2);
                    }
                }
                Iterator it4 = uniqueFilesDirs.iterator();
                while (it4.hasNext()) {
                    File file2 = (File) it4.next();
                    Intrinsics.checkNotNull(file2);
                    CacheClearResult dirResult2 = SettingsActivity.clearCacheDir(file2);
                    cacheClearResult = new CacheClearResult(cacheClearResult.deletedEntries + dirResult2.deletedEntries, cacheClearResult.hadFailures || dirResult2.hadFailures);
                }
                // Any failure selects the partial message even when something was deleted;
                // otherwise the message depends on whether anything was deleted. For example, 3
                // deletions with one failure gives partial, and 0 deletions with no failure gives
                // empty.
                Toast.makeText(settingsActivity2, settingsActivity2.getString(cacheClearResult.hadFailures ? R.string.settings_clear_cache_partial : cacheClearResult.deletedEntries > 0 ? R.string.settings_clear_cache_success : R.string.settings_clear_cache_empty, cacheClearResult.deletedEntries), Toast.LENGTH_SHORT).show();
                return;
            case 2:
                SettingsActivity settingsActivity3 = (SettingsActivity) owner;
                String[] options = new String[]{settingsActivity3.getString(R.string.settings_import_emulator_files_source_zip), settingsActivity3.getString(R.string.settings_import_emulator_files_source_files)};
                float density = settingsActivity3.getResources().getDisplayMetrics().density;
                // Created before the buttons so each listener can reach the dialog. It is filled
                // only after create(), so listeners must not use it earlier.
                Ref.ObjectRef dialogRef = new Ref.ObjectRef();
                LinearLayout buttons = new LinearLayout(settingsActivity3);
                buttons.setOrientation(LinearLayout.VERTICAL);
                // Sides are padded 20 dp, the top 12 dp and the bottom not at all.
                int horizontalPadding = (int) (20 * density);
                buttons.setPadding(horizontalPadding, (int) (12 * density), horizontalPadding, 0);
                for (int index = 0; index < 2; index++) {
                    MaterialButton button = new MaterialButton(settingsActivity3, null, R.attr.materialButtonOutlinedStyle);
                    button.setText(options[index]);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buttonParams.bottomMargin = (int) (8 * density);
                    button.setLayoutParams(buttonParams);
                    // Button index 0 is the zip source and index 1 is the files source, following
                    // the order of the options array.
                    button.setOnClickListener(new ImportChooserListener(dialogRef, index, settingsActivity3, 1));
                    buttons.addView(button);
                }
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(settingsActivity3, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                dialogBuilder.setTitle(R.string.settings_import_emulator_files_source_title);
                dialogBuilder.setView(buttons);
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                Dialog dialog = dialogBuilder.create();
                dialogRef.element = dialog;
                dialog.show();
                return;
            case 3:
                SettingsActivity settingsActivity4 = (SettingsActivity) owner;
                FilesKt.deleteRecursively(new File(GpuDriverHelper.getGpuDriverDir()));
                // Recreated empty right after deletion, so the driver directory exists again when
                // settings reload. The result of the delete is not checked.
                new File(GpuDriverHelper.getGpuDriverDir()).mkdirs();
                MaterialAlertDialogBuilder dialogBuilder2 = new MaterialAlertDialogBuilder(settingsActivity4, defaultTheme);
                dialogBuilder2.setTitle(R.string.settings_gpu_driver_reset_done);
                dialogBuilder2.setPositiveButton(android.R.string.ok, null);
                dialogBuilder2.show();
                // show() does not block, so settings reload while the dialog is still open.
                settingsActivity4.reloadSettings();
                return;
            default:
                InsigniaSetupActivity insigniaSetupActivity = (InsigniaSetupActivity) owner;
                Intrinsics.checkNotNullParameter(insigniaSetupActivity, "this$0");
                SharedPreferences sharedPreferences = insigniaSetupActivity.prefs;
                // Throws when prefs has not been initialised, before any key is removed.
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // All four keys are removed in one edit. apply() updates memory at once and writes
                // to disk in the background.
                sharedPreferences.edit().remove("insignia_dashboard_skipped").remove("insignia_has_code").remove("insignia_signed_up").remove("insigniaSetupUri").apply();
                String string = insigniaSetupActivity.getString(R.string.insignia_cleared);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                insigniaSetupActivity.showStatus(string);
                insigniaSetupActivity.refreshSteps();
                return;
        }
    }
}
