/*
 * Value object for video output settings: three allowed-mode flags, an aspect ratio, and a refresh
 * rate. toFlags packs them into one int. equals and hashCode compare all five fields, and the
 * constructor rejects a null aspect ratio or refresh rate.
 */
package Ali.Xanite;

import kotlin.jvm.internal.Intrinsics;

public final class VideoSettings {
    public final boolean allow480p;
    public final boolean allow720p;
    public final boolean allow1080i;
    public final ScreenMode aspectRatio;
    public final RefreshRate refreshRate;

    public VideoSettings(boolean allow480p, boolean allow720p, boolean allow1080i, ScreenMode aspectRatio, RefreshRate refreshRate) {
        Intrinsics.checkNotNullParameter(aspectRatio, "aspectRatio");
        Intrinsics.checkNotNullParameter(refreshRate, "refreshRate");
        this.allow480p = allow480p;
        this.allow720p = allow720p;
        this.allow1080i = allow1080i;
        this.aspectRatio = aspectRatio;
        this.refreshRate = refreshRate;
    }

    public final int toFlags() {
        // Starts from the aspect ratio's value ORed with the refresh rate's bits. Each allowed
        // mode then adds its own bit: 524288 for 480p, 131072 for 720p, and 262144 for 1080i.
        // Allowing only 480p and 1080i adds 786432.
        int flags = this.aspectRatio.value | this.refreshRate.refreshRate;
        if (this.allow480p) {
            flags |= 524288;
        }
        if (this.allow720p) {
            flags |= 131072;
        }
        return this.allow1080i ? flags | 262144 : flags;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoSettings)) {
            return false;
        }
        VideoSettings videoSettings = (VideoSettings) obj;
        if (this.allow480p != videoSettings.allow480p) {
            return false;
        }
        if (this.allow720p != videoSettings.allow720p) {
            return false;
        }
        if (this.allow1080i != videoSettings.allow1080i) {
            return false;
        }
        // Compares the enum fields by identity, which is exact for enum constants.
        if (this.aspectRatio != videoSettings.aspectRatio) {
            return false;
        }
        return this.refreshRate == videoSettings.refreshRate;
    }

    public final int hashCode() {
        // Folds the fields in declared order with multiplier 31, matching the fields equals
        // compares.
        int modesHash = ((Boolean.hashCode(this.allow480p) * 31 + Boolean.hashCode(this.allow720p)) * 31 + Boolean.hashCode(this.allow1080i)) * 31;
        return this.refreshRate.hashCode() + ((this.aspectRatio.hashCode() + modesHash) * 31);
    }

    public final String toString() {
        return "VideoSettings(allow480p=" + this.allow480p + ", allow720p=" + this.allow720p + ", allow1080i=" + this.allow1080i + ", aspectRatio=" + this.aspectRatio + ", refreshRate=" + this.refreshRate + ")";
    }
}
