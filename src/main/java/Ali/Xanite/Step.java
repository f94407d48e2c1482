package Ali.Xanite;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class Step {
    public final Pair action;
    public final String body;
    public final boolean done;
    public final String title;
    public final String detail;

    public Step(String str, String str2, String str3, boolean z, Pair actionSpec) {
        this.title = str;
        this.body = str2;
        this.detail = str3;
        this.done = z;
        this.action = actionSpec;
    }

    /**
     * Title and body are compared with equals and must not be null. Detail and action may be null.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Step) {
                Step step = (Step) obj;
                if (this.title.equals(step.title) && this.body.equals(step.body) && Intrinsics.areEqual(this.detail, step.detail) && this.done == step.done && Intrinsics.areEqual(this.action, step.action)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Combines fields with factor 31 in the same set and order that equals compares, so equal
     * steps hash alike. A null detail or action contributes 0.
     */
    public final int hashCode() {
        int hashCode = (this.body.hashCode() + (this.title.hashCode() * 31)) * 31;
        String str = this.detail;
        int combined = ((hashCode + (str == null ? 0 : str.hashCode())) * 31 + Boolean.hashCode(this.done)) * 31;
        Pair actionSpec = this.action;
        return combined + (actionSpec != null ? actionSpec.hashCode() : 0);
    }

    public final String toString() {
        return "Step(title=" + this.title + ", body=" + this.body + ", detail=" + this.detail + ", done=" + this.done + ", action=" + this.action + ")";
    }
}
