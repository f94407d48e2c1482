package Ali.Xanite;

import kotlin.jvm.functions.Function0;

/**
 * Supplies one MainActivity value chosen by rank.
 */
public final class MainActivityValueProvider implements Function0 {
    public final int rank;
    public final MainActivity activity;

    public MainActivityValueProvider(MainActivity activity, int rank) {
        this.rank = rank;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int other = this.rank;
        MainActivity mainActivity = this.activity;
        switch (other) {
            case 0:
                return MainActivity.getDisplayName(mainActivity);
            case 1:
                return MainActivity.getVersionName(mainActivity);
            case 2:
                return MainActivity.getStoragePath(mainActivity);
            case 3:
                return MainActivity.getFrameRate(mainActivity);
            case 4:
                return MainActivity.getCpuMode(mainActivity);
            case 5:
                return MainActivity.getGpuMode(mainActivity);
            case 6:
                return MainActivity.getAudioMode(mainActivity);
            case 7:
                return MainActivity.getInputMode(mainActivity);
            // Any rank outside 0 to 7 returns the log level.
            default:
                return MainActivity.getLogLevel(mainActivity);
        }
    }
}
