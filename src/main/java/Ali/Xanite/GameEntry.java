/*
 * Value describing one game in the library: title, content Uri, relativePath, size in bytes, disc
 * format, and an optional x360Info of type xbox360.GameEntry. equals, hashCode and toString cover
 * all six fields.
 */
package Ali.Xanite;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class GameEntry {
    public final String title;
    public final Uri uri;
    public final String relativePath;
    public final long sizeBytes;
    public final DiscFormat discImageFormat;
    public final xbox360.GameEntry x360Info;

    /**
     * True only when x360Info was given at construction.
     */
    public final boolean hasX360Info() {
        return x360Info != null;
    }

    public GameEntry(String title, Uri uri, String relativePath, long sizeBytes, DiscFormat discImageFormat, xbox360.GameEntry x360Info) {
        // title, uri and relativePath must be non-null; size, format and x360Info are not checked.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(relativePath, "relativePath");
        this.title = title;
        this.uri = uri;
        this.relativePath = relativePath;
        this.sizeBytes = sizeBytes;
        this.discImageFormat = discImageFormat;
        this.x360Info = x360Info;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GameEntry)) return false;
        GameEntry otherEntry = (GameEntry) other;
        if (!Intrinsics.areEqual(this.title, otherEntry.title)) return false;
        if (!Intrinsics.areEqual(this.uri, otherEntry.uri)) return false;
        if (!Intrinsics.areEqual(this.relativePath, otherEntry.relativePath)) return false;
        if (this.sizeBytes != otherEntry.sizeBytes) return false;
        // Compared by reference with !=, not with equals.
        if (this.discImageFormat != otherEntry.discImageFormat) return false;
        if (!Intrinsics.areEqual(this.x360Info, otherEntry.x360Info)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain in declaration order; a null x360Info adds 0.
        int result = this.title.hashCode() * 31;
        result = (this.uri.hashCode() + result) * 31;
        result = (this.relativePath.hashCode() + result) * 31;
        result = (Long.hashCode(this.sizeBytes) + result) * 31;
        result = (this.discImageFormat.hashCode() + result) * 31;
        int x360Hash = this.x360Info == null ? 0 : this.x360Info.hashCode();
        return result + x360Hash;
    }

    @Override
    public final String toString() {
        return "GameEntry(title=" + this.title + ", uri=" + this.uri + ", relativePath=" + this.relativePath + ", sizeBytes=" + this.sizeBytes + ", discImageFormat=" + this.discImageFormat + ", x360=" + this.x360Info + ")";
    }
}
