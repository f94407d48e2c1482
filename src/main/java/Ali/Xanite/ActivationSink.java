package Ali.Xanite;

/**
 * Receives the outcome of a licence claim (on the claim's thread).
 */
public interface ActivationSink {
    void deliver(BaseStub state);
}
