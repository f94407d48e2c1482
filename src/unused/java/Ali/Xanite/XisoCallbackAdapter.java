package Ali.Xanite;

// AndroidX Transition's listener dispatch that the app's build had merged into
// XisoCallbackAdapter (kinds 5 to 8 and the rest: forward a transition event to a
// TransitionListener). Kept verbatim, out of the build.

final class XisoCallbackAdapterLibraryKinds implements o3.a0_2, w1.n_2 {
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
