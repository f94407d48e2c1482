/*
 * Names each new thread by `kind`, activation-io for kind 0 and a debug-log writer name for any
 * other kind. It marks every thread as a daemon, so none of them keeps the JVM alive at exit.
 */
package Ali.Xanite;

import java.util.concurrent.ThreadFactory;

public final class NamedDaemonThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedDaemonThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable, "activation-io");
                thread.setDaemon(true);
                return thread;
            default:
                Thread thread2 = new Thread(runnable, "xaniteog-debug-log-writer");
                thread2.setDaemon(true);
                return thread2;
        }
    }
}
