package Ali.Xanite;

import Ali.Xanite.green.R;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;

/**
 * Draws a focus ring on the focused view, restoring each view's own foreground when focus leaves
 * it.
 */
public final class FocusHighlightListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final BaseGamepadActivity activity;

    public FocusHighlightListener(BaseGamepadActivity baseGamepadActivity) {
        this.activity = baseGamepadActivity;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalFocusChangeListener
    public final void onGlobalFocusChanged(View view, View view2) {
        BaseGamepadActivity baseGamepadActivity = this.activity;
        HashMap hashMap = baseGamepadActivity.savedForegrounds;
        // Only focus moving within this activity's window, or focus loss, is handled. Views in
        // other windows keep their look.
        if (view2 == null || view2.getRootView() == baseGamepadActivity.getWindow().getDecorView()) {
            View view3 = baseGamepadActivity.foregroundView;
            if (view3 != null) {
                baseGamepadActivity.foregroundView = null;
                // The saved foreground is removed from the map as it is restored, so the map holds
                // only the currently ringed view.
                view3.setForeground((Drawable) hashMap.remove(view3));
            }
            if (view2 != null) {
                // The original foreground is stored before it is replaced. It may be null, which
                // restores as no foreground.
                hashMap.put(view2, view2.getForeground());
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(0);
                gradientDrawable.setCornerRadius(baseGamepadActivity.getResources().getDimension(R.dimen.radius_s));
                // Shape 0 is a rectangle and colour 0 a transparent fill, so only the stroke
                // shows.
                gradientDrawable.setColor(0);
                gradientDrawable.setStroke(baseGamepadActivity.getResources().getDimensionPixelSize(R.dimen.focus_stroke_width), FileUtils.resolveColor(baseGamepadActivity, R.attr.xenraFocus));
                view2.setForeground(gradientDrawable);
                baseGamepadActivity.foregroundView = view2;
                view2.post(new DispatchRunnable(1, view2, baseGamepadActivity));
                // Focus gains also play a sound and give haptic feedback.
                BeepPlayer.playNextTrack();
                view2.performHapticFeedback(4, 1);
            }
        }
    }
}
