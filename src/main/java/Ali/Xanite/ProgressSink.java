/*
 * A one-method callback interface, so a lambda or method reference can receive conversion
 * progress.
 */
package Ali.Xanite;

/** Where an ISO conversion reports its progress, 0 to 100. */
public interface ProgressSink {
    void setProgress(int progress);
}
