/*
 * Names the two disk image formats in use: raw and QCOW2.
 */
package Ali.Xanite;

public enum DiskImageFormat {
    RAW,
    QCOW2
}
