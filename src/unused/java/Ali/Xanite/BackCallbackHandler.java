/*
 * Holds an enabled flag, a CopyOnWriteArrayList of callbacks, a kind and a target. The k1.p0_2
 * constructor sets kind 2 and starts disabled, and the BaseGamepadActivity constructor starts
 * enabled with the given kind. onBackStarted does nothing, and onBackCancelled acts only for kind
 * 2.
 */
package Ali.Xanite;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackCallbackHandler {
    public final CopyOnWriteArrayList callbacks;
    public g4.f_2 callback;
    public boolean enabled;
    public int kind;
    public Object target;

    public BackCallbackHandler(boolean enabled) {
        this.enabled = enabled;
        this.callbacks = new CopyOnWriteArrayList();
    }

    public final void onBackStarted() {
    }

    public BackCallbackHandler(BaseGamepadActivity activity, int i) {
        this(true);
        this.kind = i;
        this.target = activity;
    }

    public BackCallbackHandler(k1.p0_2 fragmentManager) {
        this(false);
        this.kind = 2;
        this.target = fragmentManager;
    }

    public void onBackCancelled() {
        switch (this.kind) {
            case 2:
                // Cancels the fragment manager's pending predictive back transition.
                k1.p0_2 fragmentManager = (k1.p0_2) this.target;
                // Each log line is written only when K(3) returns true.
                if (k1.p0_2.K(3)) {
                    Log.d("FragmentManager", "handleOnBackCancelled. PREDICTIVE_BACK = true fragment manager " + fragmentManager);
                }
                if (k1.p0_2.K(3)) {
                    Log.d("FragmentManager", "cancelBackStackTransition for transition " + fragmentManager.h);
                }
                k1.a_2 transition = fragmentManager.h;
                // With h null the method returns and nothing changes.
                if (transition != null) {
                    transition.r = false;
                    transition.d();
                    k1.a_2 record = fragmentManager.h;
                    DispatchRunnable2 dispatchRunnable2 = new DispatchRunnable2(9, fragmentManager);
                    // p is created lazily, so the DispatchRunnable2 built with mode 9 goes into a
                    // fresh list when none exists.
                    if (record.p == null) {
                        record.p = new ArrayList();
                    }
                    record.p.add(dispatchRunnable2);
                    fragmentManager.h.e(false, true);
                    // i is true only around the A(true) and E() calls, and h is cleared
                    // afterwards, so a repeated cancel finds h null and does nothing.
                    fragmentManager.i = true;
                    fragmentManager.A(true);
                    fragmentManager.E();
                    fragmentManager.i = false;
                    fragmentManager.h = null;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
