package Ali.Xanite;

/**
 * Failure variant of ClaimOutcome. Equality and hash use only cause, and toString gives
 * "Error(cause=<cause>)".
 */
public final class ErrorResult extends ClaimOutcome {
    public final String cause;

    public ErrorResult(String str) {
        super();
        g4.h_2.e(str, "cause");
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
        return g4.h_2.a(this.cause, errorResult.cause);
    }

    @Override
    public final int hashCode() {
        return this.cause.hashCode();
    }

    @Override
    public final String toString() {
        return FileNames.concat("Error(cause=", this.cause, ")");
    }
}
