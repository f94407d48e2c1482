/*
 * Runs one posted action chosen by kind. Kind 12 wraps payload and target in a new b.f_2 and
 * passes it to the target. Kind 13 runs the payload Runnable and then calls the target's a(). Any
 * other kind passes the payload Typeface to the target's h.
 */
package Ali.Xanite;

// Library callbacks that the app's build had merged into DispatchRunnable (kinds 12, 13 and the
// default: AndroidX activity back dispatch, an AppCompat action-bar run and a font callback, which
// no app code constructs). Kept verbatim, out of the build.
final class DispatchRunnableLibraryKinds {
    public void run() {
        switch (kind) {
        case 12: {
            final b.o_2 activity = (h.i) target;
            final b.y_2 listener = (b.y_2) payload;
            activity.b.a(new b.f_2(listener, activity));
            return;
        }
        case 13: {
            final h.m_2 bar = (h.m_2) target;
            final Runnable action = (Runnable) payload;
            try {
                action.run();
            } finally {
                // bar.a() runs even when the action throws; the exception still propagates.
                bar.a();
            }
            return;
        }
        default: {
            ((i0.b_2) target).h((Typeface) payload);
            return;
        }
        }
    }
}
