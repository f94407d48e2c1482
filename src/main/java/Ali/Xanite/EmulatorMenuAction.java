package Ali.Xanite;

import android.content.Intent;
import android.view.View;

import emulator.EmulatorController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * One Function0 per in-game menu action, selected by wait.
 */
public final class EmulatorMenuAction implements Function0 {
    public final XeniaEmulatorActivity activity;
    public final int wait;

    public EmulatorMenuAction(XeniaEmulatorActivity activity, int wait) {
        this.wait = wait;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int other = this.wait;
        int zero = 0;
        XeniaEmulatorActivity emulatorActivity = this.activity;
        Unit ctx = Unit.INSTANCE;
        switch (other) {
            case 0: {
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                GamepadView requestFocusAfter = emulatorActivity.gamepadView;
                if (requestFocusAfter != null) {
                    // Gamepad state is reset before the menu opens or the activity leaves.
                    requestFocusAfter.resetState();
                }
                emulatorActivity.showInGameMenu();
                break;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                boolean z = emulatorActivity.touchControlsVisible;
                // The old flag value selects the visibility given to the view, so the two change
                // together.
                emulatorActivity.touchControlsVisible = !z;
                View requestFocusAfter2 = emulatorActivity.gamepadView;
                if (requestFocusAfter2 != null) {
                    requestFocusAfter2.setVisibility(z ? 8 : zero);
                }
                break;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                GamepadView requestFocusAfter3 = emulatorActivity.gamepadView;
                if (requestFocusAfter3 != null) {
                    requestFocusAfter3.resetState();
                }
                // Opens the library first, then finishes this activity.
                emulatorActivity.startActivity(new Intent(emulatorActivity.getApplicationContext(), GameLibraryActivity.class).addFlags(872415232));
                emulatorActivity.finish();
                break;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(emulatorActivity, "this$0");
                GamepadView requestFocusAfter4 = emulatorActivity.gamepadView;
                if (requestFocusAfter4 != null) {
                    requestFocusAfter4.resetState();
                }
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
                // Returns the average FPS truncated to an Integer, not Unit, and 0 while the
                // emulator is not running.
                return running ? (int) (running ? EmulatorController.getInstance().average_fps() : 0.0) : zero;
            }
        }
        return ctx;
    }
}
