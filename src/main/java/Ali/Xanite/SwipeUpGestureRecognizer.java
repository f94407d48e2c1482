/*
 * Detects a single-finger upward swipe in MotionEvents passed to onTouch and calls onSwipe once it
 * qualifies. ACTION_DOWN starts tracking only if startFilter accepts the touch point. Each MOVE
 * then compares the tracked pointer's travel with thresholds read fresh from the two providers.
 * After a swipe fires, events are consumed until the gesture ends, and a second finger or a lost
 * pointer resets all state.
 */
package Ali.Xanite;

import android.view.MotionEvent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SwipeUpGestureRecognizer {
    public final Function0 maxDriftProvider;
    public final Function0 minDistanceProvider;
    public final Function0 onSwipe;
    public final Function2 startFilter;
    /**
     * -1 means no pointer is being tracked, and reset restores it.
     */
    public int pointerId = -1;
    public float startX;
    public float startY;
    /**
     * swiping and tracking are never both true, because tracking is cleared at the moment swiping
     * is set.
     */
    public boolean swiping;
    public boolean tracking;

    public SwipeUpGestureRecognizer(Function0 minDistanceProvider, Function0 maxDriftProvider, Function2 startFilter, Function0 onSwipe) {
        this.minDistanceProvider = minDistanceProvider;
        this.maxDriftProvider = maxDriftProvider;
        this.startFilter = startFilter;
        this.onSwipe = onSwipe;
    }

    public final void reset() {
        this.pointerId = -1;
        this.startX = 0.0f;
        this.startY = 0.0f;
        this.tracking = false;
        this.swiping = false;
    }

    public final boolean onTouch(MotionEvent event) {
        if (this.swiping) {
            // While a swipe is active, consume events until the tracked pointer lifts
            int actionMasked = event.getActionMasked();
            // UP or CANCEL ends the swipe, and POINTER_UP ends it only when the tracked finger
            // lifts; in every case the event is still consumed.
            if (actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
                if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                    int actionIndex = event.getActionIndex();
                    int id = event.getPointerId(actionIndex);
                    if (id == this.pointerId) {
                        reset();
                    }
                }
                return true;
            }
            reset();
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                reset();
                float downX = event.getX(0);
                float downY = event.getY(0);
                Float boxedX = Float.valueOf(downX);
                Float boxedY = Float.valueOf(downY);
                // startFilter receives the boxed x and y and must return a Boolean; a rejected
                // touch leaves tracking off, so moves are ignored until the next DOWN.
                if (((Boolean) this.startFilter.invoke(boxedX, boxedY)).booleanValue()) {
                    this.pointerId = event.getPointerId(0);
                    this.startX = downX;
                    this.startY = downY;
                    this.tracking = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger going down cancels the gesture, so a multi-touch movement never
            // counts as a swipe.
            case MotionEvent.ACTION_POINTER_DOWN:
                reset();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!this.tracking) break;
                int pointerIndex = event.findPointerIndex(this.pointerId);
                // findPointerIndex gives -1 when the tracked pointer is missing from this event,
                // and tracking stops then.
                if (pointerIndex < 0) {
                    reset();
                    return false;
                }
                float moveX = event.getX(pointerIndex);
                float moveY = event.getY(pointerIndex);
                float dx = moveX - this.startX;
                float dy = moveY - this.startY;
                // Screen y grows downward, so upward travel is the negative of dy.
                float upward = -dy;
                float maxDrift = ((Number) this.maxDriftProvider.invoke()).floatValue();
                // Cancel on downward movement or too much sideways drift
                if (dy > maxDrift || Math.abs(dx) > Math.max(maxDrift * 5.0f, 0.9f * upward + maxDrift)) {
                    reset();
                    return false;
                }
                // The minimum distance is read again on every move rather than once per gesture.
                if (upward >= ((Number) this.minDistanceProvider.invoke()).floatValue()) {
                    // The swipe must be steep: with dx = 60, upward has to reach at least 81.
                    if (upward >= Math.abs(dx) * 1.35f) {
                        this.swiping = true;
                        this.tracking = false;
                        // onSwipe runs once per gesture, because later events go to the swiping
                        // branch at the top.
                        this.onSwipe.invoke();
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int actionIndex = event.getActionIndex();
                int id = event.getPointerId(actionIndex);
                if (id == this.pointerId) {
                    reset();
                }
                break;
            }
            default:
                break;
        }
        // Only the move that fires and the events during a swipe return true, so every other event
        // is left for other handlers.
        return false;
    }
}
