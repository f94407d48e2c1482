/*
 * One click listener serving three roles, chosen by kind. Kinds 0 and 1 are options in an import
 * dialog: each dismisses the dialog held in a Ref.ObjectRef, then starts a picker on the
 * SettingsActivity, chosen by index. Any other kind, built by the list constructor, switches
 * settings tabs through SettingsActivity.selectTab. What first and second hold depends on kind, so
 * the constructor used must match the kind.
 */
package Ali.Xanite;

import android.view.View;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ImportChooserListener implements View.OnClickListener {
    /**
     * For the dialog kinds, 0 picks the ZIP picker and any other value the other picker of that
     * kind; for the tab kind it is the tab to select.
     */
    public final int index;
    /**
     * Typed as Object because the dialog kinds keep the dialog reference and the activity here,
     * while the tab kind keeps two lists.
     */
    public final Object first;
    public final Object second;
    public final int kind;

    /**
     * Always kind 2, the tab selector. Kinds 0 and 1 need the other constructor because their
     * cases cast first to Ref.ObjectRef.
     */
    public ImportChooserListener(int index, List first, List second) {
        this.kind = 2;
        this.index = index;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                Ref.ObjectRef dialogRef = (Ref.ObjectRef) first;
                SettingsActivity settingsActivity = (SettingsActivity) second;
                // The dialog is read at click time, not when the listener is built, so the
                // reference may be filled in later; if it is still null, an uninitialized-property
                // error is thrown and no picker starts.
                Object importDialog = dialogRef.element;
                if (importDialog != null) {
                    ((android.app.Dialog) importDialog).dismiss();
                    if (index == 0) {
                        // Both MIME types are offered so that a ZIP typed either way can be
                        // picked.
                        settingsActivity.zipPickerLauncher.launch(new String[]{"application/zip", "application/octet-stream"});
                    } else {
                        settingsActivity.folderPickerLauncher.launch(null);
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("importDialog");
                    throw null;
                }
                break;
            case 1:
                Ref.ObjectRef dialogRef2 = (Ref.ObjectRef) first;
                SettingsActivity settingsActivity2 = (SettingsActivity) second;
                Object importDialog2 = dialogRef2.element;
                if (importDialog2 != null) {
                    ((android.app.Dialog) importDialog2).dismiss();
                    if (index == 0) {
                        settingsActivity2.archivePickerLauncher.launch(new String[]{"application/zip", "application/octet-stream"});
                    } else {
                        settingsActivity2.filePickerLauncher.launch(new String[]{"*/*"});
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("importDialog");
                    throw null;
                }
                break;
            default:
                List allContent = (List) first;
                List allTabs = (List) second;
                SettingsActivity.selectTab(this.index, allContent, allTabs);
                break;
        }
    }

    /**
     * Used for kinds 0 and 1, with the caller supplying the kind.
     */
    public ImportChooserListener(Ref.ObjectRef dialogRef, int index, SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.first = dialogRef;
        this.index = index;
        this.second = settingsActivity;
    }
}
