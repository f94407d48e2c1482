/*
 * Draws a focus ring on whichever view in the activity's window gains focus, and restores that
 * view's previous foreground when focus leaves. The one ringed view is kept in the activity's
 * foregroundView, and its old foreground is kept in savedForegrounds, keyed by view.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public final class FocusHighlightListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final BaseGamepadActivity activity;

    public FocusHighlightListener(BaseGamepadActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalFocusChangeListener
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        BaseGamepadActivity activity = this.activity;
        HashMap savedForegrounds = activity.savedForegrounds;
        // Reacts only when focus is lost entirely or lands in the activity's own window; focus
        // moving into another window, such as a dialog, leaves the current ring in place.
        if (newFocus == null || newFocus.getRootView() == activity.getWindow().getDecorView()) {
            View ringed = activity.foregroundView;
            if (ringed != null) {
                activity.foregroundView = null;
                // Removing the entry both restores and forgets the old foreground; with no entry,
                // remove yields null and the foreground is cleared.
                ringed.setForeground((Drawable) savedForegrounds.remove(ringed));
            }
            if (newFocus != null) {
                // Saved before replacement so a later focus change can put it back.
                savedForegrounds.put(newFocus, newFocus.getForeground());
                GradientDrawable ring = new GradientDrawable();
                // Shape 0 is GradientDrawable.RECTANGLE, and colour 0 gives a transparent fill, so
                // only the stroke shows.
                ring.setShape(0);
                ring.setCornerRadius(activity.getResources().getDimension(R.dimen.radius_s));
                ring.setColor(0);
                ring.setStroke(activity.getResources().getDimensionPixelSize(R.dimen.focus_stroke_width), FileUtils.resolveColor(activity, R.attr.xenraFocus));
                newFocus.setForeground(ring);
                activity.foregroundView = newFocus;
                newFocus.post(new DispatchRunnable(1, newFocus, activity));
                BeepPlayer.playNextTrack();
                // FLAG_IGNORE_VIEW_SETTING makes the tick fire even if the view has haptic
                // feedback turned off.
                newFocus.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            }
        }
    }
}
