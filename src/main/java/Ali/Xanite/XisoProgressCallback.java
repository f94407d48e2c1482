/*
 * Receives the converter's progress as a percentage while it rewrites an image.
 */
package Ali.Xanite;

/** What the XISO converter reports to while it rewrites an image: its percentage done. */
public interface XisoProgressCallback {
    void onProgress(int percent);
}
