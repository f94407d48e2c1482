/*
 * Supplies one MainActivity value, chosen by rank, so that code holding a Function0 reads the
 * value afresh on each invoke.
 */
package Ali.Xanite;

import kotlin.jvm.functions.Function0;

public final class MainActivityValueProvider implements Function0 {
    public final int rank;
    public final MainActivity activity;

    public MainActivityValueProvider(MainActivity activity, int rank) {
        this.rank = rank;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Ranks 0 to 7 map to fixed getters, and any other rank, including a negative one, returns
        // the log level.
        switch (rank) {
            case 0:
                return MainActivity.getDisplayName(activity);
            case 1:
                return MainActivity.getVersionName(activity);
            case 2:
                return MainActivity.getStoragePath(activity);
            case 3:
                return MainActivity.getFrameRate(activity);
            case 4:
                return MainActivity.getCpuMode(activity);
            case 5:
                return MainActivity.getGpuMode(activity);
            case 6:
                return MainActivity.getAudioMode(activity);
            case 7:
                return MainActivity.getInputMode(activity);
            default:
                return MainActivity.getLogLevel(activity);
        }
    }
}
