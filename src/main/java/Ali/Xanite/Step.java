/*
 * Immutable value holding one step's title, body, optional detail, done flag and optional action
 * pair, with field-by-field equality, a matching hash and a readable string form. Title and body
 * are dereferenced in equals and hashCode, so they must be non-null; detail and action may be null
 * and count as equal only to null.
 */
package Ali.Xanite;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class Step {
    public final Pair action;
    public final String body;
    public final boolean done;
    public final String title;
    public final String detail;

    public Step(String title, String body, String detail, boolean done, Pair action) {
        this.title = title;
        this.body = body;
        this.detail = detail;
        this.done = done;
        this.action = action;
    }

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

    public final int hashCode() {
        int hashCode = (this.body.hashCode() + (this.title.hashCode() * 31)) * 31;
        String detail = this.detail;
        // Hash folds fields in order with multiplier 31: ((((31·title + body)·31 + detail)·31 +
        // done)·31 + action), with null detail or action contributing 0, and done contributing
        // 1231 for true or 1237 for false.
        int combined = ((hashCode + (detail == null ? 0 : detail.hashCode())) * 31 + Boolean.hashCode(this.done)) * 31;
        Pair action = this.action;
        return combined + (action != null ? action.hashCode() : 0);
    }

    public final String toString() {
        return "Step(title=" + this.title + ", body=" + this.body + ", detail=" + this.detail + ", done=" + this.done + ", action=" + this.action + ")";
    }
}
