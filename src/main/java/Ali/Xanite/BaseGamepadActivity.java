/*
 * Turns game controller input into focus navigation and replaces touch click sounds with a haptic
 * tap. dispatchGenericMotionEvent maps hat and left-stick axes to a d-pad key code and hands it to
 * startDpadRepeat. That method records the held direction, can fire sendDpadKey at once, and posts
 * dpadRepeatRunnable after 450 ms; sendDpadKey moves focus, or sends a synthetic key pair if focus
 * cannot move. dispatchKeyEvent throttles held d-pad keys through the 160 ms timestamp it shares
 * with startDpadRepeat, and remaps A and B. Lifecycle methods pick the theme, fade out a
 * handed-over snapshot, keep the orientation preference and start or stop ambience music through a
 * static handler that every instance shares.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Base activity that turns controller d-pad, hat and stick input into focus navigation
 * and silences the click sound of the view under a touch.
 */
public abstract class BaseGamepadActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Starts as XBOX and is overwritten in onCreate; onResume compares the stored mode against it
     * to decide whether to recreate.
     */
    public FeatureFlags consoleMode = FeatureFlags.XBOX;

    /**
     * Static, so one activity's onPause and the next activity's onResume post and cancel the same
     * pending stop.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single static instance, so removeCallbacks in any activity finds the runnable that another
     * activity posted.
     */
    public static final Runnable idleRunnable = AmbienceMusic::stop;

    /**
     * onDestroy puts back on this view the drawable stored under it in savedForegrounds.
     */
    public View foregroundView;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used for the touch-slop check on
     * ACTION_MOVE.
     */
    public float touchDownX;
    public float touchDownY;
    public FocusHighlightListener focusListener;
    /**
     * Holds the stick direction latched between motion events, so the release threshold can differ
     * from the press threshold.
     */
    public final DpadState stickState = new DpadState();
    /**
     * Device id of the last controller motion event; sendDpadKey stamps it on synthetic key
     * events, and it stays 0 until such an event arrives.
     */
    public int inputDeviceId;
    public final HashMap savedForegrounds = new HashMap();
    /**
     * The view under the current touch, muted while pressed; soundEffectsWereEnabled holds its
     * earlier flag so clearPressedView can restore it.
     */
    public View pressedView;
    public boolean soundEffectsWereEnabled = true;
    /**
     * A per-instance handler, so cancelling the repeat runnable here cannot touch the static
     * mainHandler's queue.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DispatchTask dpadRepeatRunnable = new DispatchTask(0, this);
    /**
     * Key code of the held direction, or 0 when none; startDpadRepeat ignores a call with the same
     * code, so a steady hold does not restart the 450 ms timer.
     */
    public int dpadDirection;

    /**
     * Maps a d-pad key code to a focus direction and moves focus one step from the current focus.
     * Example: KEYCODE_DPAD_UP searches FOCUS_UP from the focused view and stops once requestFocus
     * succeeds.
     */
    public final void sendDpadKey(int keyCode) {
        int direction = switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN;
            // Any key code other than the four arrows is searched as FOCUS_RIGHT.
            default -> View.FOCUS_RIGHT;
        };
        View current = getWindow().getCurrentFocus();
        if (current != null) {
            View next = current.focusSearch(direction);
            // A search that returns the focused view itself would not move anything, so it is
            // treated like finding nothing.
            if (next != null && next != current) {
                boolean moved = next.requestFocus(direction);
                if (moved) return;
            }
        }
        // No focus target found: send a synthetic press and release of the key instead.
        long now = SystemClock.uptimeMillis();
        int[] actions = { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP };
        for (int action : actions) {
            // Both events share one timestamp and carry a gamepad-and-dpad source.
            // super.dispatchKeyEvent skips this class's override, so the throttle and the A/B
            // remap are not applied a second time.
            super.dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0, 0, inputDeviceId, 0, 0, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_DPAD));
        }
    }

    /**
     * Cancels any pending repeat and records the new direction. With fireImmediate it moves once,
     * but only if at least 160 ms passed since the last move. Example: last move at 1000 ms and
     * now 1100 ms gives a gap of 100 < 160, so there is no move now, yet the repeat is still
     * posted.
     */
    public final void startDpadRepeat(int keyCode, boolean fireImmediate) {
        if (dpadDirection == keyCode) return;
        dpadDirection = 0;
        handler.removeCallbacks(dpadRepeatRunnable);
        dpadDirection = keyCode;
        if (fireImmediate) {
            long now = SystemClock.uptimeMillis();
            if (now - FileUtils.lastDpadMoveTime >= 160L) {
                FileUtils.lastDpadMoveTime = now;
                sendDpadKey(keyCode);
            }
        }
        // Posted whether or not an immediate move happened, so every new direction schedules one
        // repeat 450 ms later.
        handler.postDelayed(dpadRepeatRunnable, 450L);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The locale from LocaleManager.applyLocale must wrap the context before attaching, so
        // that resources loaded later use it.
        super.attachBaseContext(LocaleManager.applyLocale(null, newBase));
    }

    /**
     * Subclasses return false to make onResume stop AmbienceMusic instead of starting it.
     */
    public boolean playsAmbienceMusic() {
        return true;
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        int source = event.getSource();
        // Each source flag is compared against the whole constant, so every bit of that constant
        // must be set on the event's source.
        boolean isGamepadOrJoystick = (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                || (source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD;
        // Events that are not controller movement pass through unchanged.
        if (!isGamepadOrJoystick || event.getAction() != MotionEvent.ACTION_MOVE) {
            return super.dispatchGenericMotionEvent(event);
        }
        // Remembered so later synthetic key events name the device the input came from.
        inputDeviceId = event.getDeviceId();
        float rawHatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float rawHatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        // Vertical hat values win over horizontal ones at the 0.5 threshold. Example: hatX = 1 and
        // hatY = -1 gives KEYCODE_DPAD_UP.
        int dominantKeyCode = rawHatY <= -0.5f ? KeyEvent.KEYCODE_DPAD_UP
                : rawHatY >= 0.5f ? KeyEvent.KEYCODE_DPAD_DOWN
                : rawHatX <= -0.5f ? KeyEvent.KEYCODE_DPAD_LEFT
                : rawHatX >= 0.5f ? KeyEvent.KEYCODE_DPAD_RIGHT
                : 0;
        // While the hat is pressed the stick is not read; the hat direction is recorded with no
        // immediate move, and the event still reaches super.
        if (dominantKeyCode != 0) {
            startDpadRepeat(dominantKeyCode, false);
            return super.dispatchGenericMotionEvent(event);
        }
        DpadState state = stickState;
        float rawX = event.getAxisValue(MotionEvent.AXIS_X);
        float rawY = event.getAxisValue(MotionEvent.AXIS_Y);
        int currentDirection = state.direction;
        // Hysteresis: a latched direction is kept while its own axis stays at 0.3 or more, and the
        // break skips the recompute. Example: RIGHT latched at x = 0.6 stays RIGHT at x = 0.35,
        // though a fresh push of 0.35 would be below 0.5 and count as none.
        pickDirection: {
            // Keep the held direction while the stick stays past the release threshold.
            if (currentDirection != 0) {
                float axisToCheck;
                switch (currentDirection) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        axisToCheck = -rawX;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        axisToCheck = -rawY;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // An unexpected latched code shares the RIGHT branch and is tested against +X.
                    default:
                        axisToCheck = rawX;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        axisToCheck = rawY;
                        break;
                }
                if (axisToCheck >= 0.3f) break pickDirection;
            }
            // One axis must be at least 1.5 times the other and reach 0.5. Example: x = 0.6, y =
            // 0.3 gives RIGHT, since 0.6 >= 0.45; x = y = 0.6 is a diagonal, so neither axis
            // dominates and the result is none.
            boolean verticalAxisDominant = Math.abs(rawY) >= Math.abs(rawX) * 1.5f;
            boolean horizontalAxisDominant = Math.abs(rawX) >= Math.abs(rawY) * 1.5f;
            currentDirection = verticalAxisDominant ? (rawY <= -0.5f ? KeyEvent.KEYCODE_DPAD_UP : rawY >= 0.5f ? KeyEvent.KEYCODE_DPAD_DOWN : 0)
                    : horizontalAxisDominant ? (rawX <= -0.5f ? KeyEvent.KEYCODE_DPAD_LEFT : rawX >= 0.5f ? KeyEvent.KEYCODE_DPAD_RIGHT : 0)
                    : 0;
            state.direction = currentDirection;
        }
        // Back at center, the repeat is cancelled and dpadDirection cleared, so the next push in
        // the same direction is not blocked by startDpadRepeat's same-code check.
        if (currentDirection == 0) {
            dpadDirection = 0;
            handler.removeCallbacks(dpadRepeatRunnable);
            return super.dispatchGenericMotionEvent(event);
        }
        // When nothing had focus, the first push only places the default focus and is consumed
        // without moving it further.
        if (requestDefaultFocus()) return true;
        // Unlike the hat path, the stick moves focus at once, within the 160 ms throttle.
        startDpadRepeat(currentDirection, true);
        return true;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        Integer targetKeyCode;
        int source = event.getSource();
        boolean isGamepadOrJoystickOrDpad = (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                || (source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD;
        // Key events from other sources keep the default handling.
        if (!isGamepadOrJoystickOrDpad) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Only auto-repeated downs are throttled; a first press always passes and
                    // leaves the timestamp alone. Example: if the last move was at T, repeats at
                    // T+50, T+100 and T+150 are swallowed and one at T+200 passes.
                    if (event.getRepeatCount() > 0) {
                        long now = SystemClock.uptimeMillis();
                        if (now - FileUtils.lastDpadMoveTime < 160L) return true;
                        FileUtils.lastDpadMoveTime = now;
                    }
                    break;
            }
        }
        // A confirms, B goes back; other keys first pull focus onto the screen.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_A -> targetKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
            case KeyEvent.KEYCODE_BUTTON_B -> targetKeyCode = KeyEvent.KEYCODE_BACK;
            default -> targetKeyCode = null;
        }
        // BACK and all non-down events go on. A down with nothing focused is consumed once focus is
        // placed.
        boolean handleKeyCode = (targetKeyCode != null && targetKeyCode.intValue() == KeyEvent.KEYCODE_BACK)
                || event.getAction() != KeyEvent.ACTION_DOWN || !requestDefaultFocus();
        if (!handleKeyCode) return true;
        if (targetKeyCode == null) return super.dispatchKeyEvent(event);
        // The rebuilt event keeps every field of the original except the key code, so timing,
        // repeat count, device and source survive the remap.
        return super.dispatchKeyEvent(new KeyEvent(event.getDownTime(), event.getEventTime(),
                event.getAction(), targetKeyCode.intValue(), event.getRepeatCount(),
                event.getMetaState(), event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource()));
    }

    /**
     * Depth-first hit test in raw screen coordinates. Children are tried from last to first, so
     * the topmost one drawn wins, and a clickable, enabled parent is returned only when no child
     * matched. Returns null when the parent is not VISIBLE, the point falls outside it, or nothing
     * clickable is found.
     */
    public static View findClickableViewAt(View parent, float x, float y) {
        if (parent.getVisibility() != View.VISIBLE) return null;
        if (!isPointInView(parent, x, y)) return null;

        if (parent instanceof ViewGroup group) {
            for (int index = group.getChildCount() - 1; index >= 0; index--) {
                View child = group.getChildAt(index);
                View clickableChild = findClickableViewAt(child, x, y);
                if (clickableChild != null) return clickableChild;
            }
        }

        boolean isDirectlyClickable = parent.isClickable() && parent.isEnabled();
        if (isDirectlyClickable) return parent;
        return null;
    }

    /**
     * Restores the saved sound flag and resets both fields to their defaults; with nothing pressed
     * it only resets them.
     */
    public final void clearPressedView() {
        View view = pressedView;
        if (view != null) {
            view.setSoundEffectsEnabled(soundEffectsWereEnabled);
        }
        pressedView = null;
        soundEffectsWereEnabled = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views are inflated with it. Ordinal 0
        // selects the base theme, 1 the X360 theme, and any other value throws.
        FeatureFlags mode = Xbox360Library.getConsoleMode(this);
        consoleMode = mode;
        setTheme(switch (mode.ordinal()) {
            case 0 -> R.style.Theme_Xaniteog;
            case 1 -> R.style.Theme_Xaniteog_X360;
            default -> throw new kotlin.NoWhenBranchMatchedException();
        });
        // A subclass hook, run after setTheme and before super.onCreate.
        applyThemeOverlay();
        super.onCreate(savedInstanceState);
        // The static snapshot is taken once and nulled, so only the next activity created uses it.
        // One older than 2000 ms is recycled; a newer one is drawn as a decor-view overlay and
        // faded over 520 ms or 340 ms, depending on slowTransition.
        Bitmap bitmap = FileUtils.snapshot;
        if (bitmap != null) {
            FileUtils.snapshot = null;
            if (SystemClock.uptimeMillis() - FileUtils.snapshotTime > 2000L) {
                bitmap.recycle();
            } else {
                View root = getWindow().getDecorView();
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                // Bounds match the bitmap's pixel size, so the overlay draws unscaled from the
                // top-left corner.
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                root.getOverlay().add(drawable);
                FileUtils.transitionPending = true;
                long duration = FileUtils.slowTransition ? 520L : 340L;
                root.getViewTreeObserver().addOnPreDrawListener(new FadeOutPreDrawListener(root, duration, drawable, bitmap));
            }
        }
        applyOrientation();
        getWindow().getDecorView().setSoundEffectsEnabled(true);
        FocusHighlightListener listener = new FocusHighlightListener(this);
        // Kept in a field so onDestroy can unregister this exact listener.
        focusListener = listener;
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(listener);
    }

    @Override
    public void onDestroy() {
        var listener = focusListener;
        if (listener != null) {
            focusListener = null;
            // Any Throwable from unregistering is ignored, so restoring the foregrounds and
            // super.onDestroy still run.
            try {
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalFocusChangeListener(listener);
            } catch (Throwable e) {
            }
        }
        View view = foregroundView;
        var map = savedForegrounds;
        if (view != null) {
            foregroundView = null;
            view.setForeground((Drawable) map.remove(view));
        }
        // Cleared even when no foregroundView is set, so no entries outlive the activity.
        map.clear();
        super.onDestroy();
    }

    /**
     * Returns true only when nothing in the window had focus and FileUtils.findDefaultFocusTarget
     * found a view that accepted requestFocusFromTouch. Callers read true as "this input was spent
     * placing focus".
     */
    public boolean requestDefaultFocus() {
        View view = getWindow().getDecorView();
        ViewGroup group = view instanceof ViewGroup ? (ViewGroup) view : null;
        if (group == null) return false;
        if (group.findFocus() != null) return false;
        View target = FileUtils.findDefaultFocusTarget(group);
        boolean focused = target != null;
        if (focused) return target.requestFocusFromTouch();
        return false;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                // A touch clears any focus left by controller navigation.
                View currentFocus = getWindow().getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
                clearPressedView();
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                View root = getWindow().getDecorView();
                // The view under the finger is muted for the gesture, after its own sound flag is
                // saved so it can be restored later.
                View target = findClickableViewAt(root, event.getRawX(), event.getRawY());
                pressedView = target;
                if (target != null) {
                    soundEffectsWereEnabled = target.isSoundEffectsEnabled();
                    pressedView.setSoundEffectsEnabled(false);
                }
            }
            case MotionEvent.ACTION_MOVE -> {
                int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
                float moveX = Math.abs(event.getRawX() - touchDownX);
                float moveY = Math.abs(event.getRawY() - touchDownY);
                // Moving beyond the slop on either axis ends the press, so a drag gives no haptic
                // tap. Example: with a slop of 24 px, a 30 px horizontal move clears it.
                if (moveX > touchSlop || moveY > touchSlop) {
                    clearPressedView();
                }
            }
        }
        // Dispatched while the view is still muted, so a click fired by this ACTION_UP makes no
        // click sound.
        boolean handled = super.dispatchTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP -> {
                View view = pressedView;
                // The view is read before clearPressedView nulls the field. The tap fires only if
                // the view is still enabled and the finger lifts inside its bounds.
                boolean canBeClicked = view != null && view.isEnabled() && isPointInView(view, event.getRawX(), event.getRawY());
                clearPressedView();
                if (canBeClicked) {
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
            }
            case MotionEvent.ACTION_CANCEL -> clearPressedView();
        }
        return handled;
    }

    /**
     * Half-open bounds in screen coordinates: left and top are inside, right and bottom are
     * outside. Example: a view at x = 100 with width 50 contains x = 149.9 but not x = 150.
     */
    public static boolean isPointInView(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        boolean isAfterLeft = x >= left;
        boolean isBeforeRight = x < left + view.getWidth();
        if (!isAfterLeft || !isBeforeRight) return false;
        int top = location[1];
        boolean isBelowTop = y >= top;
        boolean isAboveBottom = y < top + view.getHeight();
        return isBelowTop && isAboveBottom;
    }

    /**
     * Empty by default, so subclasses that don't override it add nothing to the theme.
     */
    public void applyThemeOverlay() {
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Remove-then-post keeps a single pending stop. The 600 ms delay lets the next activity's
        // onResume cancel it, so music carries across screens.
        mainHandler.removeCallbacks(idleRunnable);
        mainHandler.postDelayed(idleRunnable, 600L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels a stop posted by this activity's or an earlier activity's onPause.
        mainHandler.removeCallbacks(idleRunnable);
        FeatureFlags modeOnResume = Xbox360Library.getConsoleMode(this);
        // If the mode changed while paused, the activity is recreated so onCreate can pick the
        // matching theme; orientation and music are skipped for this instance.
        if (modeOnResume != consoleMode) {
            FileUtils.prepareModeRecreate(this, modeOnResume);
            recreate();
            return;
        }
        applyOrientation();
        if (playsAmbienceMusic()) {
            AmbienceMusic.start(this);
        } else {
            mainHandler.removeCallbacks(idleRunnable);
            AmbienceMusic.stop();
        }
    }

    /**
     * Reads the orientation setting and applies it. A missing or unknown value falls back to
     * FOLLOW_DEVICE, since equals against null never matches. setRequestedOrientation is called
     * only when the value differs from the one already requested, and onResume reapplies it so a
     * changed setting takes effect on return.
     */
    public final void applyOrientation() {
        var prefs = getApplicationContext().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE);
        var storedConfigValue = prefs.getString("setting_ui_orientation", null);
        UiOrientation selectedOrientation = null;
        for (UiOrientation option : UiOrientation.values()) {
            if (option.prefValue.equals(storedConfigValue)) {
                selectedOrientation = option;
                break;
            }
        }
        if (selectedOrientation == null) selectedOrientation = UiOrientation.FOLLOW_DEVICE;
        int requestedOrientationCode = selectedOrientation.orientationCode;
        int currentRequestedOrientation = getRequestedOrientation();
        if (currentRequestedOrientation == requestedOrientationCode) return;
        setRequestedOrientation(requestedOrientationCode);
    }
}
