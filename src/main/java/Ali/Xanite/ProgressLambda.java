/*
 * Rescales an Integer progress value and passes it to a ProgressSink, with mode choosing the
 * target band.
 */
package Ali.Xanite;

public final class ProgressLambda implements kotlin.jvm.functions.Function1 {

    public final int mode;

    public final ProgressSink progressSink;

    public ProgressLambda(ProgressSink progressSink, int mode) {
        this.mode = mode;
        this.progressSink = progressSink;
    }

    // Mode 0 maps progress onto 0-40, the other mode onto 90-100.
    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                int bytesInstalled = ((Integer) obj).intValue();
                // Integer division truncates: 50 gives 20, 99 gives 39 and 100 gives 40.
                progressSink.setProgress((bytesInstalled * 40) / 100);
                return kotlin.Unit.INSTANCE;
            default:
                int progress = ((Integer) obj).intValue();
                // For example, 50 gives 5 + 90 = 95, and 100 gives 100.
                progressSink.setProgress((progress * 10) / 100 + 90);
                return kotlin.Unit.INSTANCE;
        }
    }
}
