/*
 * Immutable value for one setup step. It holds a title, a body, a done flag, up to three action
 * pairs, and a flag that keeps actions visible. equals, hashCode and toString cover all seven
 * fields. title, body and primary must be non-null because hashCode dereferences them, while
 * secondary and tertiary may be null.
 */
package Ali.Xanite;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class SetupStep {
    public final boolean alwaysShowActions;
    public final CharSequence body;
    public final boolean done;
    public final Pair primary;
    public final Pair secondary;
    public final Pair tertiary;
    public final String title;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SetupStep)) {
            return false;
        }
        SetupStep setupStep = (SetupStep) obj;
        if (!Intrinsics.areEqual(this.title, setupStep.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.body, setupStep.body)) {
            return false;
        }
        if (this.done != setupStep.done) {
            return false;
        }
        if (!Intrinsics.areEqual(this.primary, setupStep.primary)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.secondary, setupStep.secondary)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tertiary, setupStep.tertiary)) {
            return false;
        }
        return this.alwaysShowActions == setupStep.alwaysShowActions;
    }

    public final int hashCode() {
        // Folds the fields in declared order, each step multiplying by 31 and adding the next
        // field's hash. This matches the fields equals compares.
        int doneHash = ((this.body.hashCode() + (this.title.hashCode() * 31)) * 31 + Boolean.hashCode(this.done)) * 31;
        int primaryHash = (this.primary.hashCode() + doneHash) * 31;
        Pair secondary = this.secondary;
        // A null secondary or tertiary contributes 0, consistent with equals treating two nulls as
        // equal.
        int secondaryHash = (primaryHash + (secondary == null ? 0 : secondary.hashCode())) * 31;
        Pair tertiary = this.tertiary;
        return Boolean.hashCode(this.alwaysShowActions) + ((secondaryHash + (tertiary != null ? tertiary.hashCode() : 0)) * 31);
    }

    public final String toString() {
        return "Step(title=" + this.title + ", body=" + this.body + ", done=" + this.done + ", primary=" + this.primary + ", secondary=" + this.secondary + ", tertiary=" + this.tertiary + ", alwaysShowActions=" + this.alwaysShowActions + ")";
    }

    public SetupStep(String title, CharSequence body, boolean done, Pair primary, Pair secondary, Pair tertiary, boolean alwaysShowActions) {
        this.title = title;
        this.body = body;
        this.done = done;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.alwaysShowActions = alwaysShowActions;
    }

    // Bits of defaultMask mark which optional arguments take their default values.
    public SetupStep(String title, CharSequence body, boolean done, Pair primary, Pair secondary, int defaultMask) {
        // Bit 16 replaces secondary with null. Bit 64 makes alwaysShowActions false, and it is
        // true otherwise. tertiary is always null. A mask of 80 (16 plus 64) gives a null
        // secondary and false, while a mask of 0 keeps secondary and gives true.
        this(title, body, done, primary, (defaultMask & 16) != 0 ? null : secondary, null, (defaultMask & 64) == 0);
    }
}
