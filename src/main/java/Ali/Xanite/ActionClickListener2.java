package Ali.Xanite;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Any mode other than 0 behaves the same. Both modes throw on a null action before invoking it.
 */
public final class ActionClickListener2 implements View.OnClickListener {

    public final int mode;
    public final Function0 action;

    public ActionClickListener2(Function0 action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                int value = InsigniaSetupActivity.CLASS_INIT;
                Intrinsics.checkNotNullParameter(action, "$action");
                action.invoke();
            }
            default -> {
                int value = XboxLive360Activity.CODE;
                Intrinsics.checkNotNullParameter(action, "$run");
                action.invoke();
            }
        }
    }
}
