package Ali.Xanite;

import android.content.DialogInterface;
import android.view.View;

import files.FileIO;
import intrinsics.Intrinsics;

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
        FileIO.deleteRecursively(plan.workingDir);
        settingsActivity.importInProgress = false;
        View view = settingsActivity.btnImportDashboard;
        if (view != null) {
            view.setEnabled(true);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("btnImportDashboard");
            throw null;
        }
    }
}
