package Ali.Xanite;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runnable whose work depends on kind; kind 2 schedules kind 3 on its own executor.
 */
public final class BackgroundTask implements Runnable {
    public final Context context;
    public final int kind;

    public BackgroundTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    // Waits 20 s before refreshing. An interrupt during the wait skips the refresh
                    // entirely.
                    Thread.sleep(20000L);
                    AppStorage.refresh(context);
                } catch (InterruptedException unused) {
                }
                break;
        }
    }
}
