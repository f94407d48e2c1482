/*
 * Polls the native frame rate, shows it in the activity's FPS label when that view exists, and
 * logs it. It then reposts itself on the activity's handler, so it runs again every
 * fpsUpdateInterval milliseconds.
 */
package Ali.Xanite;

import android.util.Log;
import android.widget.TextView;

public final class FpsUpdater implements Runnable {
    public final MainActivity activity;

    public FpsUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        int fps = activity.nativeGetFps();
        TextView view = activity.fpsTextView;
        if (view != null) view.setText("FPS: " + fps);
        Log.i("xanite-fps", "fps=" + fps);
        activity.fpsHandler.postDelayed(this, activity.fpsUpdateInterval);
    }
}
