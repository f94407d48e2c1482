/*
 * Handles a tap on one hard-disk layout choice. It dismisses the picker dialog, asks
 * FileUtils.layoutState whether the layout at layoutIndex fits the inspected disk, and opens a
 * follow-up dialog. For an AVAILABLE layout that dialog is a confirmation naming the layout, its
 * summary and the runtime disk file's absolute path, and its positive button hands off to
 * ConfirmClickListener with type 1. For any other state it shows the reason text from
 * SettingsActivity.unavailableReasonRes with only an OK button.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.util.List;

public final class HddLayoutClickListener implements View.OnClickListener {
    public final List allLayouts;
    /**
     * The holder is read at click time rather than at construction, so it only needs to hold the
     * dialog by the first tap.
     */
    public final Ref.ObjectRef hddDialog;
    public final Inspection hddInfo;
    public final MaterialButton layoutButton;
    public final File runtimeHddFile;
    public final SettingsActivity settingsActivity;
    /**
     * This is the position in allLayouts of the layout that this button stands for.
     */
    public final int layoutIndex;

    public HddLayoutClickListener(Ref.ObjectRef hddDialog, List allLayouts, int layoutIndex, Inspection hddInfo, SettingsActivity settingsActivity, File runtimeHddFile, MaterialButton layoutButton) {
        this.hddDialog = hddDialog;
        this.allLayouts = allLayouts;
        this.layoutIndex = layoutIndex;
        this.hddInfo = hddInfo;
        this.settingsActivity = settingsActivity;
        this.runtimeHddFile = runtimeHddFile;
        this.layoutButton = layoutButton;
    }

    @Override
    public final void onClick(View view) {
        Object dialog = this.hddDialog.element;
        if (dialog == null) {
            // An empty holder throws UninitializedPropertyAccessException naming hddDialog, so the
            // next throw is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("hddDialog");
            throw null;
        }
        ((android.app.Dialog) dialog).dismiss();
        HddLayout hddLayout = (HddLayout) this.allLayouts.get(this.layoutIndex);
        HddLayoutState layoutState = FileUtils.layoutState(this.hddInfo, hddLayout);
        // Only AVAILABLE leads to initialisation; the other three states all share the reason
        // dialog.
        if (layoutState == HddLayoutState.AVAILABLE) {
            MaterialAlertDialogBuilder initBuilder = new MaterialAlertDialogBuilder(settingsActivity, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
            initBuilder.setTitle(R.string.settings_hdd_init_title);
            int titleRes;
            // Strings are chosen by ordinal, so the first three HddLayout constants map in order
            // to the _retail, _retail_f and _retail_f_g resources, and any further constant throws
            // NoWhenBranchMatchedException.
            switch (hddLayout.ordinal()) {
                case 0:
                    titleRes = R.string.settings_hdd_layout_retail;
                    break;
                case 1:
                    titleRes = R.string.settings_hdd_layout_retail_f;
                    break;
                case 2:
                    titleRes = R.string.settings_hdd_layout_retail_f_g;
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            String title = settingsActivity.getString(titleRes);
            int summaryRes;
            switch (hddLayout.ordinal()) {
                case 0:
                    summaryRes = R.string.settings_hdd_layout_summary_retail;
                    break;
                case 1:
                    summaryRes = R.string.settings_hdd_layout_summary_retail_f;
                    break;
                case 2:
                    summaryRes = R.string.settings_hdd_layout_summary_retail_f_g;
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            // The message format takes three arguments in this order: layout title, layout
            // summary, and absolute file path.
            initBuilder.setMessage(settingsActivity.getString(R.string.settings_hdd_init_message, new Object[]{title, settingsActivity.getString(summaryRes), runtimeHddFile.getAbsolutePath()}));
            // Initialisation starts only from the positive button; the cancel button has a null
            // listener and just closes the dialog.
            initBuilder.setPositiveButton(R.string.settings_hdd_init_action, new ConfirmClickListener(settingsActivity, runtimeHddFile, hddLayout, this.layoutButton, 1));
            initBuilder.setNegativeButton(android.R.string.cancel, null);
            initBuilder.show();
        } else {
            MaterialAlertDialogBuilder reasonBuilder = new MaterialAlertDialogBuilder(settingsActivity, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
            reasonBuilder.setTitle(R.string.settings_hdd_layout_unavailable_title);
            reasonBuilder.setMessage(settingsActivity.getString(SettingsActivity.unavailableReasonRes(layoutState)));
            reasonBuilder.setPositiveButton(android.R.string.ok, null);
            reasonBuilder.show();
        }
    }
}
