/*
 * Value naming what to launch: an optional DVD Uri, DVD path and relativePath, plus a required
 * source string. equals and hashCode accept null in the three optional fields.
 */
package Ali.Xanite;

import android.net.Uri;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class LaunchTarget {
    public final Uri dvdUri;
    public final String dvdPath;
    public final String relativePath;
    public final String source;

    /**
     * The bits of defaults force fields to null whatever was passed: bit 1 clears dvdUri, bit 2
     * dvdPath and bit 4 relativePath. Example: defaults = 5 leaves only dvdPath and source.
     */
    public LaunchTarget(Uri dvdUri, String dvdPath, String relativePath, String source, int defaults) {
        Intrinsics.checkNotNullParameter(source, "source");
        dvdUri = (defaults & 1) != 0 ? null : dvdUri;
        dvdPath = (defaults & 2) != 0 ? null : dvdPath;
        relativePath = (defaults & 4) != 0 ? null : relativePath;
        this.dvdUri = dvdUri;
        this.dvdPath = dvdPath;
        this.relativePath = relativePath;
        this.source = source;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LaunchTarget)) return false;
        LaunchTarget otherTarget = (LaunchTarget) other;
        if (!Objects.equals(this.dvdUri, otherTarget.dvdUri)) return false;
        if (!Objects.equals(this.dvdPath, otherTarget.dvdPath)) return false;
        if (!Objects.equals(this.relativePath, otherTarget.relativePath)) return false;
        if (!Objects.equals(this.source, otherTarget.source)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Null optional fields hash as 0; source is non-null from the constructor check, so it is
        // hashed directly.
        int uriHash = this.dvdUri == null ? 0 : this.dvdUri.hashCode();
        int result = uriHash * 31;
        int pathHash = this.dvdPath == null ? 0 : this.dvdPath.hashCode();
        result = (result + pathHash) * 31;
        int relPathHash = this.relativePath == null ? 0 : this.relativePath.hashCode();
        result = (result + relPathHash) * 31;
        return result + this.source.hashCode();
    }

    @Override
    public final String toString() {
        return "LaunchTarget(dvdUri=" + this.dvdUri + ", dvdPath=" + this.dvdPath + ", relativePath=" + this.relativePath + ", source=" + this.source + ")";
    }
}
