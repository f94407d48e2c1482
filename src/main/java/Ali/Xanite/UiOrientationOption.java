/*
 * A value object that pairs a UiOrientation with the string resource id of its label; equality,
 * hashing and the text form all use both fields.
 */
package Ali.Xanite;

public final class UiOrientationOption {
    public final UiOrientation value;
    public final int labelRes;

    public UiOrientationOption(UiOrientation value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UiOrientationOption)) {
            return false;
        }
        UiOrientationOption other = (UiOrientationOption) obj;
        // value is compared with ==, so two options are equal only when they hold the same
        // UiOrientation instance and the same label id.
        if (this.value == other.value && this.labelRes == other.labelRes) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes as hash(value) * 31 + hash(labelRes); a null value throws here.
        int hashCode = this.value.hashCode() * 31;
        int label = this.labelRes;
        return Integer.hashCode(label) + hashCode;
    }

    @Override
    public final String toString() {
        return "UiOrientationOption(value=" + this.value + ", labelRes=" + this.labelRes + ")";
    }
}
