package Ali.Xanite;

import Ali.Xanite.green.R;

import android.view.View;
import android.widget.TextView;

public final class NetCheckClickListener implements android.view.View.OnClickListener {
    // 0 closes the screen, any other value runs the network check
    public final int kind;
    public final XboxLive360Activity activity;

    public NetCheckClickListener(XboxLive360Activity xboxLive360Activity, int i) {
        this.kind = i;
        this.activity = xboxLive360Activity;
    }

    @Override
    public final void onClick(View view) {
        XboxLive360Activity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.finish();
                return;
            default:
                TextView tv = (TextView) activity.findViewById(R.id.xbl360_netcheck_result);
                // Disabling the clicked view stops repeated taps from starting checks in parallel
                // while this one runs. The view is passed to NetCheckTask.
                view.setEnabled(false);
                tv.setVisibility(0);
                tv.setText(activity.getString(R.string.xbl360_netcheck_running));
                // The check runs on its own thread so network work stays off the UI thread.
                new Thread(new TaskRunnable(activity, tv, view, 8)).start();
                return;
        }
    }
}
