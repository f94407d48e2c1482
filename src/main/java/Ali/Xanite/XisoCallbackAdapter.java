package Ali.Xanite;

public final class XisoCallbackAdapter implements o3.a0_2, XisoProgressCallback, w1.n_2 {

    public final int kind;

    public XisoCallbackAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void a(w1.m_2 sink, w1.o_2 event, boolean childLayoutsChanged) {
        // Kinds 5 to 8 each pick one sink call; every other kind, including any below 5, calls
        // sink.c().
        switch (this.kind) {
            case 5:
                sink.d(event);
                return;
            case 6:
                sink.a(event);
                return;
            case 7:
                sink.f(event);
                return;
            case 8:
                sink.b();
                return;
            default:
                sink.c();
                return;
        }
    }
}
