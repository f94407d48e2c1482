/*
 * Failure variant of ClaimOutcome holding a cause string; two ErrorResults are equal when their
 * cause strings are equal.
 */
package Ali.Xanite;

public final class ErrorResult extends ClaimOutcome {
    public final String cause;

    public ErrorResult(String str) {
        super();
        // A null cause is rejected here with an exception, which lets hashCode call
        // cause.hashCode() without a null check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "cause");
        this.cause = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorResult)) {
            return false;
        }
        ErrorResult errorResult = (ErrorResult) obj;
        return java.util.Objects.equals(this.cause, errorResult.cause);
    }

    @Override
    public final int hashCode() {
        return this.cause.hashCode();
    }

    @Override
    public final String toString() {
        return "Error(cause=" + this.cause + ")";
    }
}
