/*
 * Immutable value holding one mapped address range: its start and end addresses, the offset into
 * the backing file and that file's path. Equality and hashing cover all four fields, so two
 * regions built from the same values match as keys in sets and maps.
 */
package Ali.Xanite;

public final class MemoryRegion {
    
    public final long start;

    public final long end;

    public final long fileOffset;

    public final String path;

    public MemoryRegion(long start, long end, long fileOffset, String path) {
        this.start = start;
        this.end = end;
        this.fileOffset = fileOffset;
        this.path = path;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MemoryRegion)) {
            return false;
        }
        MemoryRegion memoryRegion = (MemoryRegion) obj;
        if (this.start != memoryRegion.start) {
            return false;
        }
        if (this.end != memoryRegion.end) {
            return false;
        }
        if (this.fileOffset != memoryRegion.fileOffset) {
            return false;
        }
        // Objects.equals lets two null paths compare equal without throwing.
        if (!java.util.Objects.equals(this.path, memoryRegion.path)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = Long.hashCode(this.start);
        int hashCode2 = Long.hashCode(this.fileOffset);
        // Combines the fields in the order start, end, fileOffset, path with factor 31. For
        // example, start 1, end 2, offset 0 and path "a" (hash 97) give ((1*31+2)*31+0)*31+97 =
        // 31810.
        return this.path.hashCode() + ((hashCode2 + ((Long.hashCode(this.end) + (hashCode * 31)) * 31)) * 31);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("MappedRegion(start=");
        builder.append(this.start);
        builder.append(", end=");
        builder.append(this.end);
        builder.append(", fileOffset=");
        builder.append(this.fileOffset);
        builder.append(", path=");
        return builder.append(this.path).append(")").toString();
    }
}
