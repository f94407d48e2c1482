// The test face of the core stand-in (stubs/native/hakuxcore.c): what the core was started with
// and what it was sent, and the states a test makes it report. Nothing in the app calls it.
package hakuxcore;

public final class CoreStandIn {
    static {
        System.loadLibrary("hakuxcore");
    }

    private CoreStandIn() {
    }

    /** The arguments of the running core (argv without the program name), or null. */
    public static native String[] arguments();

    public static native void setFatal(int kind, String message);

    public static native void setShaderBuild(int done, int total);

    public static native void setTwinConsole(String address);

    public static native void setQuit(boolean on);

    public static native void setRelaunch(boolean on);

    /** The core's rumble for a pad: the strong motor in the high 16 bits, the weak one in the low. */
    public static native void setRumble(int port, int value);

    /** "save" or "load": the title asks for a savestate. */
    public static native void setStateRequest(String request);

    /** buttons, packed analog buttons, lx, ly, rx, ry of a physical pad. */
    public static native long[] pad(int port);

    public static native int overlayButtons(int port);

    public static native int padsMask();

    public static native boolean cheat(int index);
}
