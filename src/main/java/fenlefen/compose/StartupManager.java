/*
 * start holds the instance lock, so concurrent callers load the library at most once; the flag is
 * set only after loadLibrary returns.
 */
package fenlefen.compose;

/**
 * Loads, once, the native library that holds the Xbox 360 core's network helpers (UPnPCheck and
 * XeHttp). A missing library throws UnsatisfiedLinkError to the caller, and the next call retries.
 */
public final class StartupManager {
    public static final StartupManager INSTANCE = new StartupManager();
    private boolean started;

    private StartupManager() {
    }

    public synchronized void start() {
        if (!started) {
            System.loadLibrary("xenra");
            started = true;
        }
    }
}
