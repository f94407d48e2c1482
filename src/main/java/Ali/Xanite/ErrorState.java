package Ali.Xanite;

/**
 * The claim could not be made or its licence not kept; reason "network" for a failed connection.
 */
public final class ErrorState extends BaseStub {
    public final String reason;

    public ErrorState(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "ErrorState(reason=" + reason + ")";
    }
}
