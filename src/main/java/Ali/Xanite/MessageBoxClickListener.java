package Ali.Xanite;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import fenlefen.compose.Emulator;

/**
 * kind picks which result is submitted for request.id when the dialog button is clicked.
 */
public final class MessageBoxClickListener implements DialogInterface.OnClickListener {

    public final XeniaEmulatorActivity activity;

    public final Emulator.MessageBoxRequest request;
    public final int kind;

    public MessageBoxClickListener(XeniaEmulatorActivity xeniaEmulatorActivity, Emulator.MessageBoxRequest messageBoxRequest, int i) {
        this.kind = i;
        this.activity = xeniaEmulatorActivity;
        this.request = messageBoxRequest;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kinds 0 to 2 ignore the clicked button and always report their own kind number as the
        // result.
        switch (kind) {
            case 0:
                int i1 = XeniaEmulatorActivity.NO_FLAGS;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(this.request, "$request");
                this.activity.submitMessageBoxResult(this.request.id, 0);
                return;
            case 1:
                int i2 = XeniaEmulatorActivity.NO_FLAGS;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(this.request, "$request");
                this.activity.submitMessageBoxResult(this.request.id, 1);
                return;
            case 2:
                int i3 = XeniaEmulatorActivity.NO_FLAGS;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(this.request, "$request");
                this.activity.submitMessageBoxResult(this.request.id, 2);
                return;
            default:
                int i4 = XeniaEmulatorActivity.NO_FLAGS;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(this.request, "$request");
                // Forwards the raw which argument. That is a list item index, or a negative
                // DialogInterface BUTTON_* constant for standard buttons.
                this.activity.submitMessageBoxResult(this.request.id, i);
                return;
        }
    }
}
