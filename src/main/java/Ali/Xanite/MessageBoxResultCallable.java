package Ali.Xanite;

import fenlefen.compose.Emulator;

public final class MessageBoxResultCallable implements f4.a_2 {

    public final XeniaEmulatorActivity activity;
    public final Emulator.MessageBoxRequest request;
    public final String[] labels;

    public MessageBoxResultCallable(XeniaEmulatorActivity xeniaEmulatorActivity, Emulator.MessageBoxRequest messageBoxRequest, String[] strArr) {
        this.activity = xeniaEmulatorActivity;
        this.request = messageBoxRequest;
        this.labels = strArr;
    }

    @Override // f4.a_2
    public final Object a() {
        int i = XeniaEmulatorActivity.NO_FLAGS;
        XeniaEmulatorActivity xeniaEmulatorActivity = this.activity;
        g4.h_2.e(xeniaEmulatorActivity, "this$0");
        Emulator.MessageBoxRequest messageBoxRequest = this.request;
        g4.h_2.e(messageBoxRequest, "$request");
        String[] strArr = this.labels;
        g4.h_2.e(strArr, "$labels");
        // activeButton goes to a.a_2.m with bounds 0 and labels.length - 1, the first and last
        // label index. With no labels the upper bound is -1.
        xeniaEmulatorActivity.submitMessageBoxResult(messageBoxRequest.id, a.a_2.m(messageBoxRequest.activeButton, 0, strArr.length - 1));
        return r3.j.a;
    }
}
