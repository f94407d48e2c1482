/*
 * Reports a dialog button press back to the emulator activity as a message-box result for the
 * request's id. Kinds 0, 1 and 2 each send a fixed button index equal to the kind, so every button
 * needs its own listener. Any other kind forwards the which value that the dialog passes in.
 */
package Ali.Xanite;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import fenlefen.compose.Emulator;

public final class MessageBoxClickListener implements DialogInterface.OnClickListener {

    public final XeniaEmulatorActivity activity;

    public final Emulator.MessageBoxRequest request;
    public final int kind;

    public MessageBoxClickListener(XeniaEmulatorActivity activity, Emulator.MessageBoxRequest request, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.request = request;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(this.request, "$request");
                this.activity.submitMessageBoxResult(this.request.id, 0);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(this.request, "$request");
                this.activity.submitMessageBoxResult(this.request.id, 1);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(this.request, "$request");
                this.activity.submitMessageBoxResult(this.request.id, 2);
                return;
            default:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(this.request, "$request");
                // which comes from DialogInterface: list items give their position, and standard
                // buttons give negative constants such as BUTTON_POSITIVE (-1); it is forwarded
                // unchanged.
                this.activity.submitMessageBoxResult(this.request.id, which);
                return;
        }
    }
}
