/*
 * Groups static native entry points with no Java-side state, so each call runs native code and
 * throws UnsatisfiedLinkError until its library is loaded.
 */
package fenlefen.compose;

public final class UPnPCheck {
    public static native int nativeDiscover(int listenPort);

    public static native boolean nativeTestMapping(int port);

    public static native String nativeExternalAddress();

    public static native String nativeLanAddress();

    public static native String nativeAdapterSummary();

    public static native void nativeShutdown();
}
