/*
 * Handles uncaught exceptions in stages. It writes a crash report, logs the exception to logcat
 * and, when enabled, to the debug log, flushes that log with a 1500 limit, and then passes the
 * exception to the handler that was installed before it. Each stage has its own try block, so a
 * failure while reporting or flushing still lets the later stages and the previous handler run.
 */
package Ali.Xanite;

import android.content.Context;
import android.util.Log;

public final class CrashHandler implements java.lang.Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(XaniteApplication xaniteApplication, Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        super();
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        Context context = this.context;
        Thread.UncaughtExceptionHandler previous = this.defaultHandler;
        try {
            XaniteApplication.writeCrashReport(context, t, e);
        } catch (Throwable writeError) {
            Log.e("XaniteApplication", "Failed to write crash report", writeError);
        }
        try {
            String message = "Uncaught exception on thread " + t.getName();
            if (e != null) {
                Log.e("XaniteApplication", message, e);
            } else {
                Log.e("XaniteApplication", message);
            }
            if (DebugLog.enabled) {
                DebugLog.write("E", "XaniteApplication", message, e);
            }
            // Runs even when debug logging is disabled.
            DebugLog.flush(1500L);
        } catch (Throwable flushError) {
            Log.e("XaniteApplication", "Failed to flush debug logs during crash", flushError);
        }
        // The previous handler runs only after reporting is done. With no previous handler the
        // method just returns.
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
