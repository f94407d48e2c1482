/*
 * An immutable state object carrying the refusal text; toString prints it as
 * RetryState(reason=...) for logging.
 */
package Ali.Xanite;

/**
 * The licence server refused the claim, for reason; the user may sign in again.
 */
public final class RetryState extends BaseStub {
    public final String reason;

    public RetryState(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "RetryState(reason=" + reason + ")";
    }
}
