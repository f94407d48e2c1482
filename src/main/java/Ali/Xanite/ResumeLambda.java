package Ali.Xanite;

/**
 * One class serves two suspend bodies, selected by mode. Both complete with Unit.
 */
public final class ResumeLambda extends y3.h_2 implements f4.p_2 {
    public final int mode;

    public ResumeLambda(int arity, w3.d_2 completion, int mode) {
        super(arity, completion);
        this.mode = mode;
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                ResumeLambda lambda = (ResumeLambda) j((q4.v_2) obj, (w3.d_2) obj2);
                r3.Unit unit = r3.Unit.a;
                lambda.l(unit);
                return unit;
            default:
                ResumeLambda lambda2 = (ResumeLambda) j((t4.g_2) obj, (w3.d_2) obj2);
                r3.Unit unit2 = r3.Unit.a;
                lambda2.l(unit2);
                return unit2;
        }
    }

    @Override
    public final w3.d_2 j(Object obj, w3.d_2 completion) {
        switch (this.mode) {
            case 0:
                // The received argument is not stored; only the mode carries over to the new
                // instance.
                return new ResumeLambda(2, completion, 0);
            default:
                return new ResumeLambda(2, completion, 1);
        }
    }

    @Override
    public final Object l(Object obj) {
        int i = this.mode;
        r3.Unit unit = r3.Unit.a;
        switch (i) {
            case 0:
                // Mode 0 runs one extra action after the first call; any other mode stops there.
                p5.d_2.V(obj);
                x5.c_2.a.a();
                return unit;
            default:
                p5.d_2.V(obj);
                return unit;
        }
    }
}
