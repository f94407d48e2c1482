/*
 * One object that acts both as a single-argument Kotlin function and as an ActivationSink, with
 * its behaviour chosen by kind. Kind 0 passes an activation result to the gateway activity's UI
 * thread. Kind 1 turns an index into the decimal text of one unsigned byte of the target array.
 * Kind 2 records a game picked in XboxLiveActivity and opens its lobby setup panel. deliver simply
 * goes through invoke.
 */
package Ali.Xanite;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

public final class MultiActionHandler implements kotlin.jvm.functions.Function1, ActivationSink {

    public final int kind;
    /**
     * The target's type must match kind: ActivationGatewayActivity, byte[] or XboxLiveActivity for
     * kinds 0, 1 and 2.
     */
    public final Object target;

    public MultiActionHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Object obj2 = this.target;
        switch (this.kind) {
            case 0:
                Activity activationGatewayActivity = (ActivationGatewayActivity) obj2;
                BaseStub result = (BaseStub) obj;
                int i = ActivationGatewayActivity.requestCode;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
                // The result is handed to a DispatchRunnable on the UI thread, so this may be
                // called from any thread and does not wait when called off the UI thread.
                activationGatewayActivity.runOnUiThread(new DispatchRunnable(0, activationGatewayActivity, result));
                return unit;
            case 1:
                byte[] eeprom = (byte[]) obj2;
                int index = ((Integer) obj).intValue();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(eeprom, "$data");
                // Masking with 255 reads the byte unsigned, so -1 becomes "255". index + 172
                // must lie inside the array.
                return String.valueOf(eeprom[index + 172] & 255);
            case 2:
                XboxLiveActivity xboxLiveActivity = (XboxLiveActivity) obj2;
                String game = (String) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(xboxLiveActivity, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(game, "game");
                // selectedGame is set before the views are checked, so it is updated even if a
                // missing view then throws.
                xboxLiveActivity.selectedGame = game;
                TextView gameTitle = xboxLiveActivity.configGameTitle;
                if (gameTitle == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("configGameTitle");
                    throw null;
                } else {
                    // The game name fills both the title and the server-name field.
                    gameTitle.setText(game);
                    TextView serverName = xboxLiveActivity.configServerName;
                    if (serverName == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("configServerName");
                        throw null;
                    }
                    serverName.setText(game);
                    View lobbyConfig = xboxLiveActivity.panelLobbyConfig;
                    if (lobbyConfig != null) {
                        xboxLiveActivity.showPanel(lobbyConfig);
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("panelLobbyConfig");
                        throw null;
                    }
                    return unit;
                }
        }
        // Any other kind does nothing and returns Unit.
        return unit;
    }

    /** Kind 0 is the gateway's sink for the outcome of a licence claim. */
    @Override
    public final void deliver(BaseStub state) {
        // Only kind 0 accepts a BaseStub here; kinds 1 and 2 cast the argument to Integer or
        // String and would throw ClassCastException.
        invoke(state);
    }
}
