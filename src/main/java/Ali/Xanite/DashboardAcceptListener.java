package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The buttons of the dashboard import plan dialog. Built as (activity, plan) it is Import: the
 * plan's dashboard is copied onto the HDD image on a worker thread (DispatchRunnable kind 9).
 * Built as (plan, activity) it is Cancel, which drops the plan like cancelling the dialog.
 */
public final class DashboardAcceptListener implements DialogInterface.OnClickListener {
    public final boolean accept;
    public final SettingsActivity activity;
    public final DashboardImportPlan plan;

    public DashboardAcceptListener(SettingsActivity activity, DashboardImportPlan plan) {
        this.accept = true;
        this.activity = activity;
        this.plan = plan;
    }

    public DashboardAcceptListener(DashboardImportPlan plan, SettingsActivity activity) {
        this.accept = false;
        this.activity = activity;
        this.plan = plan;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!accept) {
            new PlanCancelListener(plan, activity).onCancel(dialog);
            return;
        }
        Toast.makeText(activity, R.string.settings_dashboard_import_working, Toast.LENGTH_SHORT).show();
        new Thread(new DispatchRunnable(9, activity, plan)).start();
    }
}
