package Ali.Xanite;

import fenlefen.compose.Emulator;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class MessageBoxResultCallable implements Function0 {

    public final XeniaEmulatorActivity activity;
    public final Emulator.MessageBoxRequest request;
    public final String[] labels;

    public MessageBoxResultCallable(XeniaEmulatorActivity xeniaEmulatorActivity, Emulator.MessageBoxRequest messageBoxRequest, String[] strArr) {
        this.activity = xeniaEmulatorActivity;
        this.request = messageBoxRequest;
        this.labels = strArr;
    }

    @Override // Function0
    public final Object invoke() {
        int i = XeniaEmulatorActivity.NO_FLAGS;
        XeniaEmulatorActivity xeniaEmulatorActivity = this.activity;
        Intrinsics.checkNotNullParameter(xeniaEmulatorActivity, "this$0");
        Emulator.MessageBoxRequest messageBoxRequest = this.request;
        Intrinsics.checkNotNullParameter(messageBoxRequest, "$request");
        String[] strArr = this.labels;
        Intrinsics.checkNotNullParameter(strArr, "$labels");
        // activeButton goes to a.a_2.m with bounds 0 and labels.length - 1, the first and last
        // label index. With no labels the upper bound is -1.
        xeniaEmulatorActivity.submitMessageBoxResult(messageBoxRequest.id, RangesKt.coerceIn(messageBoxRequest.activeButton, 0, strArr.length - 1));
        return Unit.INSTANCE;
    }
}
