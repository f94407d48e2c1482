/*
 * A value object that pairs an Orientation with the string resource id of its label; equality,
 * hashing and the text form all use both fields.
 */
package Ali.Xanite;

public final class GameOrientationOption {
    public final Orientation value;
    public final int labelRes;

    public GameOrientationOption(Orientation value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GameOrientationOption)) {
            return false;
        }
        GameOrientationOption other = (GameOrientationOption) obj;
        // value is compared with ==, so two options are equal only when they hold the same
        // Orientation instance and the same label id.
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
        return "GameOrientationOption(value=" + this.value + ", labelRes=" + this.labelRes + ")";
    }
}
