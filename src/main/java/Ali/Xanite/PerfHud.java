/*
 * Sets up a performance overlay. It holds a stats reader for the context, a Handler on the main
 * looper and a sampler task given this HUD. The overlay is a one-line white monospace TextView on
 * a see-through black backdrop, showing a sampling message and hidden until shown. The action
 * passed in is stored unchanged as callback.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public final class PerfHud {
    public final kotlin.jvm.functions.Function0 callback;
    public final TextView hudView;
    public final Handler handler;
    public final SystemStatsReader monitor;
    public final DispatchTask sampler;

    public PerfHud(Context context, kotlin.jvm.functions.Function0 action) {
        this.callback = action;
        this.monitor = new SystemStatsReader(context);
        this.handler = new Handler(Looper.getMainLooper());
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        view.setTypeface(Typeface.MONOSPACE);
        view.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        // Padding is in raw pixels, unlike the text size, which is given in sp.
        view.setPadding(16, 8, 16, 8);
        // Alpha 120 of 255 makes the black backdrop a little under half opaque.
        view.setBackgroundColor(Color.argb(120, 0, 0, 0));
        view.setMaxLines(1);
        view.setText(view.getContext().getString(R.string.perf_hud_sampling));
        // Gone, so the HUD takes no space until it is shown.
        view.setVisibility(View.GONE);
        this.hudView = view;
        // Built last, so every other field is already assigned when this HUD is passed to the
        // task.
        this.sampler = new DispatchTask(1, this);
    }
}
