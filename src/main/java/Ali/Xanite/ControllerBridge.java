/*
 * Turns touch-control events into SDL controller input. Button presses and releases become pad key
 * down and up events, and stick movement becomes pairs of joystick axes, all sent with the same
 * device id. Per-button state in pressStates, together with the main-thread handler, drops
 * repeated presses and enforces a minimum hold, so a quick tap is still seen. An early release is
 * deferred, and a new press cancels any pending release. reset releases every held button at once,
 * and failures from SDL calls are logged rather than thrown to the caller.
 */
package Ali.Xanite;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;

import org.libsdl.app.SDLControllerManager;

public final class ControllerBridge implements TouchListener {

    /**
     * Deferred releases are posted here, so they run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds one entry per button, created on its first press or release and never removed.
     */
    public final LinkedHashMap<GamepadButton, ButtonDispatchStateAlt> pressStates = new LinkedHashMap<>();

    @Override
    public final void onButtonReleased(GamepadButton button) {
        ButtonDispatchStateAlt state = pressStates.computeIfAbsent(
            button,
            b -> new ButtonDispatchStateAlt()
        );

        // Cancels any earlier deferred release so at most one is pending per button.
        if (state.pendingRelease != null) {
            handler.removeCallbacks(state.pendingRelease);
        }
        state.pendingRelease = null;

        // A release for a button that is not down only clears the pending task.
        if (!state.isDown) return;

        // A press is held for at least 50 ms; an earlier release is posted for later.
        long dt            = SystemClock.uptimeMillis() - state.pressedAtMs;
        // Example: pressed at 1000 ms and released at 1020 ms gives dt 20 and 30 ms remaining, so
        // the release is posted 30 ms later; released at 1070 ms gives -20, so it is sent at once.
        long remainingTime = 50L - dt;

        if (remainingTime > 0L) {
            DispatchRunnable task = new DispatchRunnable(state, this, button);
            // Kept in pendingRelease so a new press or reset can cancel it before it runs.
            state.pendingRelease = task;
            handler.postDelayed(task, remainingTime);
        } else {
            // Cleared before dispatching so the state reads up even if the SDL call throws.
            state.isDown = false;
            try {
                dispatchButton(button, false);
            } catch (Exception e) {
                Log.e("ControllerBridge", "Error on button release [" + button.name() + "]: " + e.getMessage());
            }
        }
    }

    @Override
    public final void onButtonPressed(GamepadButton button) {
        ButtonDispatchStateAlt state = pressStates.computeIfAbsent(
            button,
            b -> new ButtonDispatchStateAlt()
        );

        if (state.pendingRelease != null) {
            handler.removeCallbacks(state.pendingRelease);
        }
        state.pendingRelease = null;
        // Refreshed even when already down, so a repeated press restarts the 50 ms window.
        state.pressedAtMs    = SystemClock.uptimeMillis();

        // Example: press, early release (deferred), press again; the deferred release is cancelled
        // and no second down event is sent, so the button stays held without a gap.
        if (state.isDown) return;

        state.isDown = true;
        try {
            dispatchButton(button, true);
        } catch (Exception e) {
            Log.e("ControllerBridge", "Error on button press [" + button.name() + "]: " + e.getMessage());
        }
    }

    @Override
    public final void onStickMoved(HorizontalSide stick, float x, float y) {
        try {
            // Ordinal 0 feeds axes 0 and 1, ordinal 1 feeds axes 2 and 3; any other ordinal throws
            // and is logged below.
            switch (stick.ordinal()) {
                case 0:
                    SDLControllerManager.onNativeJoy(-2, 0, x);
                    SDLControllerManager.onNativeJoy(-2, 1, y);
                    break;
                case 1:
                    SDLControllerManager.onNativeJoy(-2, 2, x);
                    SDLControllerManager.onNativeJoy(-2, 3, y);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } catch (Exception e) {
            Log.e("ControllerBridge", "Error on stick move [" + stick.name() + "]: " + e.getMessage());
        }
    }

    /**
     * Releases are sent immediately here, skipping the minimum hold, and pending tasks are
     * cancelled first so none fires afterwards.
     */
    public final void reset() {
        for (Map.Entry<GamepadButton, ButtonDispatchStateAlt> entry : pressStates.entrySet()) {
            GamepadButton             button = entry.getKey();
            ButtonDispatchStateAlt state            = entry.getValue();

            if (state.pendingRelease != null) {
                handler.removeCallbacks(state.pendingRelease);
            }
            state.pendingRelease = null;

            if (state.isDown) {
                state.isDown = false;
                try {
                    dispatchButton(button, false);
                } catch (Exception e) {
                    Log.e("ControllerBridge", "Error resetting " + button.name() + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * Exceptions from the plain-key path reach the caller; the three callers here catch and log
     * them.
     */
    public static void dispatchButton(GamepadButton button, boolean pressed) {
        switch (button.ordinal()) {
            // These two buttons are sent as a pad key and also as analog axis 4 or 5.
            case 8:
            case 9:
                // The axis is driven to its extremes: 1 when pressed, -1 when released.
                float dpadPosition = pressed ? 1.0f : -1.0f;

                // Ordinal 8 goes to axis 4 and ordinal 9 to axis 5; toKeyCode maps the same
                // ordinals to L2 and R2.
                int axis = (button.ordinal() == 8) ? 4 : 5;
                int keyDpad = toKeyCode(button);

                if (keyDpad != 0) {
                    try {
                        if (pressed) {
                            SDLControllerManager.onNativePadDown(-2, keyDpad);
                        } else {
                            SDLControllerManager.onNativePadUp(-2, keyDpad);
                        }
                    } catch (Exception e) {
                        Log.e("ControllerBridge", "SDL pad event failed for " + button.name() + ": " + e.getMessage());
                    }
                }

                // Kept in its own try block so the axis event is still sent when the pad event
                // fails.
                try {
                    SDLControllerManager.onNativeJoy(-2, axis, dpadPosition);
                } catch (Exception e) {
                    Log.e("ControllerBridge", "SDL joy event failed for " + button.name() + ": " + e.getMessage());
                }

                return;
        }

        int keyCode = toKeyCode(button);

        // A zero code sends nothing, which is the case for ordinal 16.
        if (keyCode != 0) {
            if (pressed) {
                SDLControllerManager.onNativePadDown(-2, keyCode);
            } else {
                SDLControllerManager.onNativePadUp(-2, keyCode);
            }
        }
    }

    /**
     * Mapping is by ordinal, so reordering the GamepadButton constants changes which key each
     * button sends.
     */
    public static int toKeyCode(GamepadButton button) {
        switch (button.ordinal()) {
            case 0:  return KeyEvent.KEYCODE_BUTTON_A;
            case 1:  return KeyEvent.KEYCODE_BUTTON_B;
            case 2:  return KeyEvent.KEYCODE_BUTTON_X;
            case 3:  return KeyEvent.KEYCODE_BUTTON_Y;
            case 4:  return KeyEvent.KEYCODE_DPAD_UP;
            case 5:  return KeyEvent.KEYCODE_DPAD_DOWN;
            case 6:  return KeyEvent.KEYCODE_DPAD_LEFT;
            case 7:  return KeyEvent.KEYCODE_DPAD_RIGHT;
            case 8:  return KeyEvent.KEYCODE_BUTTON_L2;
            case 9:  return KeyEvent.KEYCODE_BUTTON_R2;
            case 10: return KeyEvent.KEYCODE_BUTTON_THUMBL;
            case 11: return KeyEvent.KEYCODE_BUTTON_THUMBR;
            case 12: return KeyEvent.KEYCODE_BUTTON_R1;
            case 13: return KeyEvent.KEYCODE_BUTTON_L1;
            case 14: return KeyEvent.KEYCODE_BUTTON_START;
            case 15: return KeyEvent.KEYCODE_BUTTON_SELECT;
            case 16: return 0;                   // 0: no pad key is sent for this button.
        }

        // Any ordinal outside 0–16 throws.
        throw new NoWhenBranchMatchedException();
    }
}
