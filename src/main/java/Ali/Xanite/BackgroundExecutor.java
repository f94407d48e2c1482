/*
 * Shares one single-thread executor, so tasks submitted to it run one after another.
 */
package Ali.Xanite;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundExecutor {

    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new NamedDaemonThreadFactory(0));
}
