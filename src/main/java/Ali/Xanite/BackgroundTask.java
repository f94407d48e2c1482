package Ali.Xanite;

import android.content.Context;

/**
 * Runnable whose work depends on kind; kind 0 makes the app's folders again after 20 s.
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
