package Ali.Xanite;

import Ali.Xanite.green.R;

import android.view.View;
import android.widget.TextView;

public final class NetCheckClickListener implements View.OnClickListener {
    // 0 closes the screen, any other value runs the network check
    public final int kind;
    public final XboxLive360Activity activity;

    public NetCheckClickListener(XboxLive360Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                activity.finish();
                return;
            default:
                TextView resultView = activity.findViewById(R.id.xbl360_netcheck_result);
                // Disabling the clicked view stops repeated taps from starting checks in parallel
                // while this one runs. The view is passed to TaskRunnable.
                view.setEnabled(false);
                resultView.setVisibility(View.VISIBLE);
                resultView.setText(activity.getString(R.string.xbl360_netcheck_running));
                // The check runs on its own thread so network work stays off the UI thread.
                new Thread(new TaskRunnable(activity, resultView, view, 8)).start();
                return;
        }
    }
}
