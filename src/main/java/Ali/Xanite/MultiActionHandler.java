package Ali.Xanite;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * Single-method callback whose work depends on kind. Each case casts target and the argument to a
 * different type.
 */
public final class MultiActionHandler implements kotlin.jvm.functions.Function1, ActivationSink {

    public final int kind;
    public final Object target;

    public MultiActionHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // f4.l_2
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Object obj2 = this.target;
        switch (this.kind) {
            case 0:
                Activity activationGatewayActivity = (ActivationGatewayActivity) obj2;
                BaseStub result = (BaseStub) obj;
                int i = ActivationGatewayActivity.requestCode;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
                // The result is handed to the UI thread before the activity reacts to it.
                activationGatewayActivity.runOnUiThread(new DispatchRunnable(0, activationGatewayActivity, result));
                return unit;
            case 1:
                byte[] yIdBytes = (byte[]) obj2;
                int baseline = ((Integer) obj).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(yIdBytes, "$data");
                // Masking with 255 reads the byte unsigned, so -1 becomes "255". baseline + 172
                // must lie inside the array.
                return String.valueOf(yIdBytes[baseline + 172] & 255);
            case 2:
                XboxLiveActivity xboxLiveActivity = (XboxLiveActivity) obj2;
                String game = (String) obj;
                int i3 = XboxLiveActivity.STABILITY;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(xboxLiveActivity, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(game, "game");
                // Stores the choice first, then puts the game in both title and server name, then
                // opens the lobby config panel. Any unset view ends in a throw.
                xboxLiveActivity.selectedGame = game;
                TextView textView = xboxLiveActivity.configGameTitle;
                if (textView == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("configGameTitle");
                    throw null;
                } else {
                    textView.setText(game);
                    TextView textView2 = xboxLiveActivity.configServerName;
                    if (textView2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("configServerName");
                        throw null;
                    }
                    textView2.setText(game);
                    View view = xboxLiveActivity.panelLobbyConfig;
                    if (view != null) {
                        xboxLiveActivity.showPanel(view);
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("panelLobbyConfig");
                        throw null;
                    }
                    return unit;
                }
        }
        return unit;
    }

    /** Kind 0 is the gateway's sink for the outcome of a licence claim. */
    @Override
    public final void deliver(BaseStub state) {
        invoke(state);
    }
}
