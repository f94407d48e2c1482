package Ali.Xanite

/**
 * The licence was claimed, stored and accepted: the gateway opens the app.
 */
object ActivatedState : BaseStub() {
    override fun toString(): String = "ActivatedState"
}
