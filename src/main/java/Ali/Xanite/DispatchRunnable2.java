package Ali.Xanite;

import emulator.EmulatorController;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.CountDownLatch;

/**
 * Runs one of several unrelated actions chosen by kind; target is cast to the type that kind
 * expects, so a mismatched kind and target fails with ClassCastException when run. Any kind
 * outside 0 to 13 falls to the default branch.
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
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                CountDownLatch countDownLatch = (CountDownLatch) obj;
                Intrinsics.checkNotNullParameter(countDownLatch, "$drained");
                countDownLatch.countDown();
                return;
            case 1:
                GamepadView gamepadView = (GamepadView) obj;
                Intrinsics.checkNotNullParameter(gamepadView, "this$0");
                kotlin.jvm.functions.Function0 action = gamepadView.onMenuButtonTapped;
                if (action != null) {
                    action.invoke();
                    return;
                }
                return;
            case 2:
                XeniaEmulatorActivity xeniaEmulatorActivity = (XeniaEmulatorActivity) obj;
                if (xeniaEmulatorActivity.emulatorController.running) {
                    EmulatorController.getInstance().pause();
                    return;
                }
                return;
        }
    }
}
