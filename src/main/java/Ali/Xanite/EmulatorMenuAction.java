/*
 * Runs one in-game menu action against the emulator activity, with menuAction choosing which.
 * Actions 0 to 4 reset the on-screen gamepad and open the menu, toggle touch controls, return to
 * the game library, close the task, or just open the menu; each of these returns Unit. Any other
 * value makes invoke return the current average frame rate as an int.
 */
package Ali.Xanite;

import android.content.Intent;
import android.view.View;

import emulator.EmulatorController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * One Function0 per in-game menu action, selected by menuAction.
 */
public final class EmulatorMenuAction implements Function0 {
    public final XeniaEmulatorActivity activity;
    public final int menuAction;

    public EmulatorMenuAction(XeniaEmulatorActivity activity, int menuAction) {
        this.menuAction = menuAction;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int menuAction = this.menuAction;
        XeniaEmulatorActivity emulatorActivity = this.activity;
        Unit unitResult = Unit.INSTANCE;
        switch (menuAction) {
            case 0: {
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                // gamepadView can be null, in which case the reset is skipped; otherwise
                // resetState runs before the menu opens.
                GamepadView gamepad = emulatorActivity.gamepadView;
                if (gamepad != null) {
                    gamepad.resetState();
                }
                emulatorActivity.showInGameMenu();
                break;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                boolean wasVisible = emulatorActivity.touchControlsVisible;
                // The flag flips even when there is no gamepad view; with a view, the old value
                // sets the new visibility, so a visible true becomes GONE.
                emulatorActivity.touchControlsVisible = !wasVisible;
                View gamepad = emulatorActivity.gamepadView;
                if (gamepad != null) {
                    gamepad.setVisibility(wasVisible ? View.GONE : View.VISIBLE);
                }
                break;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                GamepadView gamepad = emulatorActivity.gamepadView;
                if (gamepad != null) {
                    gamepad.resetState();
                }
                // CLEAR_TOP with SINGLE_TOP reuses a library activity already in the task and
                // clears those above it; this activity then finishes so the emulator screen is not
                // left behind.
                emulatorActivity.startActivity(new Intent(emulatorActivity.getApplicationContext(), GameLibraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                emulatorActivity.finish();
                break;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                GamepadView gamepad = emulatorActivity.gamepadView;
                if (gamepad != null) {
                    gamepad.resetState();
                }
                // finishAndRemoveTask also removes the task from the recents list.
                emulatorActivity.finishAndRemoveTask();
                break;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                emulatorActivity.showInGameMenu();
                break;
            }
            default: {
                // Current average FPS, or 0 while the emulator is not running
                boolean running = emulatorActivity.emulatorController.running;
                // The average is truncated by the int cast, so 59.8 becomes 59, and it is returned
                // boxed in place of Unit.
                return running ? (int) (running ? EmulatorController.getInstance().average_fps() : 0.0) : 0;
            }
        }
        return unitResult;
    }
}
