/*
 * Function object with three variants picked by mode. In each, j builds a fresh instance that
 * stores its single input in value, and l then runs with a unit value. Mode 0 runs a call, catches
 * any failure, logs it as a warning and returns the wrapped outcome. Modes 1 and 2 return a
 * boolean test on the stored value.
 */
package Ali.Xanite;

import android.util.Log;

public final class SessionLambda extends y3.h_2 implements f4.p_2 {
    /**
     * Set only by j, and read by l with the cast that matches the mode.
     */
    public Object value;
    public final int mode;

    public SessionLambda(int arity, w3.d_2 completion, int mode) {
        super(arity, completion);
        this.mode = mode;
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                // e always builds a new instance through j and runs it at once; only the
                // receiver's cast differs by mode.
                return ((SessionLambda) j((q4.v_2) obj, (w3.d_2) obj2)).l(r3.Unit.a);
            case 1:
                return ((SessionLambda) j((t4.e0_2) obj, (w3.d_2) obj2)).l(r3.Unit.a);
            default:
                return ((SessionLambda) j((y0.i0_2) obj, (w3.d_2) obj2)).l(r3.Unit.a);
        }
    }

    @Override
    public final w3.d_2 j(Object obj, w3.d_2 completion) {
        switch (this.mode) {
            case 0:
                SessionLambda lambda = new SessionLambda(2, completion, 0);
                lambda.value = obj;
                return lambda;
            case 1:
                SessionLambda lambda2 = new SessionLambda(2, completion, 1);
                lambda2.value = obj;
                return lambda2;
            default:
                SessionLambda lambda3 = new SessionLambda(2, completion, 2);
                lambda3.value = obj;
                return lambda3;
        }
    }

    @Override
    public final Object l(Object obj) {
        int i = this.mode;
        boolean z2 = true;
        switch (i) {
            case 0:
                p5.d_2.V(obj);
                q4.v_2 scope = (q4.v_2) this.value;
                Object result;
                try {
                    p5.d_2.s();
                    result = r3.Unit.a;
                } catch (Throwable th) {
                    // A failure becomes the result value instead of escaping, so the warning below
                    // is the only trace of it.
                    result = p5.d_2.m(th);
                }
                Throwable error = r3.f_2.a(result);
                if (error != null) {
                    Log.w("Xenia360", "Session log capture failed", error);
                }
                return new r3.f_2(result);
            case 1:
                p5.d_2.V(obj);
                // Returns true unless the stored value is START.
                return ((t4.e0_2) this.value) == t4.e0_2.START ? false : z2;
            default:
                p5.d_2.V(obj);
                // Returns true unless the stored value is an instance of y0.b0_2.
                return !(((y0.i0_2) this.value) instanceof y0.b0_2);
        }
    }
}
