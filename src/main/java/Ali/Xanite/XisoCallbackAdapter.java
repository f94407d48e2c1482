package Ali.Xanite;

public final class XisoCallbackAdapter implements XisoProgressCallback {

    public final int kind;

    public XisoCallbackAdapter(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 0 is the library's ISO to XISO conversion. Its bar jumps from 40 to 90 around the
     * converter, so the converter's own percentage is not shown.
     */
    @Override
    public void onProgress(int percent) {
    }
}
