/*
 * Immutable value that pairs a disk image's format with its total size in bytes, with equality
 * over both fields and a readable toString.
 */
package Ali.Xanite;

public final class Inspection {

    public final DiskImageFormat format;

    public final long totalBytes;

    public Inspection(DiskImageFormat format, long totalBytes) {
        this.format = format;
        this.totalBytes = totalBytes;
    }

    // Size threshold in bytes.
    public final boolean exceedsSizeThreshold() {
        // The bound is inclusive, so a size exactly equal to the threshold already counts as
        // exceeding it.
        return this.totalBytes >= 8004132864L;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Inspection)) {
            return false;
        }
        Inspection other = (Inspection) obj;
        if (this.format != other.format) {
            return false;
        }
        if (this.totalBytes != other.totalBytes) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int formatHash = this.format.hashCode();
        // Hash is 31 times the format hash plus the size hash, consistent with equals comparing
        // both fields; format must be non-null here.
        return Long.hashCode(this.totalBytes) + (formatHash * 31);
    }

    public final String toString() {
        return "Inspection(format=" + this.format + ", totalBytes=" + this.totalBytes + ')';
    }
}
