/*
 * Undoes a dashboard import when its dialog is cancelled: deletes the plan's working directory
 * with everything under it, clears the activity's importing flag and re-enables the import button.
 */
package Ali.Xanite;

import android.content.DialogInterface;
import android.view.View;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

public final class PlanCancelListener implements DialogInterface.OnCancelListener {
    public final DashboardImportPlan plan;
    public final SettingsActivity activity;

    public PlanCancelListener(DashboardImportPlan plan, SettingsActivity activity) {
        this.plan = plan;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(plan, "$plan");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        FilesKt.deleteRecursively(plan.workingDir);
        activity.importingDashboard = false;
        // The button is an uninitialized-property field, so a null here throws instead of silently
        // skipping the re-enable.
        View view = activity.btnImportDashboard;
        if (view != null) {
            view.setEnabled(true);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("btnImportDashboard");
            throw null;
        }
    }
}
