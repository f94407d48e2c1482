package Ali.Xanite;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * Single-method callback whose work depends on kind. Each case casts target and the argument to a
 * different type.
 */
public final class MultiActionHandler implements f4.l_2 {

    public final int kind;
    public final Object target;

    public MultiActionHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // f4.l_2
    public final Object h(Object obj) {
        r3.j unit = r3.j.a;
        Object obj2 = this.target;
        switch (this.kind) {
            case 0:
                Activity activationGatewayActivity = (ActivationGatewayActivity) obj2;
                BaseStub result = (BaseStub) obj;
                int i = ActivationGatewayActivity.STABILITY;
                g4.h_2.e(result, "result");
                // The result is handed to the UI thread before the activity reacts to it.
                activationGatewayActivity.runOnUiThread(new DispatchRunnable(0, activationGatewayActivity, result));
                return unit;
            case 1:
                byte[] yIdBytes = (byte[]) obj2;
                int baseline = ((Integer) obj).intValue();
                g4.h_2.e(yIdBytes, "$data");
                // Masking with 255 reads the byte unsigned, so -1 becomes "255". baseline + 172
                // must lie inside the array.
                return String.valueOf(yIdBytes[baseline + 172] & 255);
            case 2:
                XboxLiveActivity xboxLiveActivity = (XboxLiveActivity) obj2;
                String game = (String) obj;
                int i3 = XboxLiveActivity.STABILITY;
                g4.h_2.e(xboxLiveActivity, "this$0");
                g4.h_2.e(game, "game");
                // Stores the choice first, then puts the game in both title and server name, then
                // opens the lobby config panel. Any unset view ends in a throw.
                xboxLiveActivity.selectedGame = game;
                TextView textView = xboxLiveActivity.configGameTitle;
                if (textView == null) {
                    g4.h_2.i("configGameTitle");
                    throw null;
                } else {
                    textView.setText(game);
                    TextView textView2 = xboxLiveActivity.configServerName;
                    if (textView2 == null) {
                        g4.h_2.i("configServerName");
                        throw null;
                    }
                    textView2.setText(game);
                    View view = xboxLiveActivity.panelLobbyConfig;
                    if (view != null) {
                        xboxLiveActivity.showPanel(view);
                    } else {
                        g4.h_2.i("panelLobbyConfig");
                        throw null;
                    }
                    return unit;
                }
            case 3:
                b5.e_2 fileList = (b5.e_2) obj2;
                int pos = ((Integer) obj).intValue();
                // e and f are parallel arrays read at the same position. The label is e[pos], a
                // colon, then the b() text of f[pos].
                return fileList.e[pos] + ": " + fileList.f[pos].b();
            case 4:
                d5.m_2 tmdFileList = (d5.m_2) obj2;
                int pos2 = ((Integer) obj).intValue();
                return tmdFileList.e[pos2] + ": " + tmdFileList.j(pos2).b();
            default:
                e2.f_2 cipherSink = (e2.f_2) obj2;
                // The exception itself is ignored; only the l flag is raised.
                IOException e2 = (IOException) obj;
                cipherSink.l = true;
                return unit;
        }
    }
}
