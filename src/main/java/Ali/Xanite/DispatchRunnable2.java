package Ali.Xanite;

import emulator.EmulatorController;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.CountDownLatch;

/**
 * Runs one of several unrelated actions chosen by kind; target is cast to the type that kind
 * expects, so a mismatched kind and target fails with ClassCastException when run. Any kind
 * outside 0 to 2 does nothing.
 */
public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                CountDownLatch drained = (CountDownLatch) target;
                Intrinsics.checkNotNullParameter(drained, "$drained");
                drained.countDown();
                return;
            case 1:
                GamepadView gamepadView = (GamepadView) target;
                Intrinsics.checkNotNullParameter(gamepadView, "this$0");
                kotlin.jvm.functions.Function0 action = gamepadView.onMenuButtonTapped;
                if (action != null) {
                    action.invoke();
                    return;
                }
                return;
            case 2:
                XeniaEmulatorActivity activity = (XeniaEmulatorActivity) target;
                if (activity.emulatorController.running) {
                    EmulatorController.getInstance().pause();
                    return;
                }
                return;
        }
    }
}
