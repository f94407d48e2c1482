/*
 * Submits a message-box result for the request, using its active button as the choice limited to
 * the range of labels, and returns Unit so it can serve as a no-argument Kotlin function.
 */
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

    public MessageBoxResultCallable(XeniaEmulatorActivity activity, Emulator.MessageBoxRequest request, String[] labels) {
        this.activity = activity;
        this.request = request;
        this.labels = labels;
    }

    @Override // Function0
    public final Object invoke() {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(request, "$request");
        // labels is used only for its length; e.g. with three labels, an activeButton of 5 becomes
        // 2 and -1 becomes 0, while an empty array makes coerceIn throw IllegalArgumentException
        // because min 0 exceeds max -1.
        Intrinsics.checkNotNullParameter(labels, "$labels");
        // activeButton is coerced into 0 to labels.length - 1, the first and last
        // label index. With no labels the upper bound is -1.
        activity.submitMessageBoxResult(request.id, RangesKt.coerceIn(request.activeButton, 0, labels.length - 1));
        return Unit.INSTANCE;
    }
}
