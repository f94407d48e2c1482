package Ali.Xanite;

import android.content.DialogInterface;
import android.view.View;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PlanCancelListener implements DialogInterface.OnCancelListener {
    public final DashboardImportPlan plan;
    public final SettingsActivity activity;

    public PlanCancelListener(DashboardImportPlan plan, SettingsActivity settingsActivity) {
        this.plan = plan;
        this.activity = settingsActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        List list = SettingsActivity.ENTRIES;
        DashboardImportPlan plan = this.plan;
        Intrinsics.checkNotNullParameter(plan, "$plan");
        SettingsActivity settingsActivity = this.activity;
        Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
        FilesKt.deleteRecursively(plan.workingDir);
        settingsActivity.importingDashboard = false;
        View view = settingsActivity.btnImportDashboard;
        if (view != null) {
            view.setEnabled(true);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("btnImportDashboard");
            throw null;
        }
    }
}
