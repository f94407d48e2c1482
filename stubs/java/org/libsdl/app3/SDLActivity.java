// Stand-in for SDL3's Java glue (org.libsdl.app.SDLActivity in a renamed package), which is not
// available here. A plain Activity: it builds the layout and surface that subclasses use, loads
// getLibraries() and runs the last one's SDL main callbacks through the SDL3 stand-in
// (stubs/native/SDL3.c) on an "SDLThread", handing it getArguments().
package org.libsdl.app3;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.File;

public class SDLActivity extends Activity {

    protected static ViewGroup mLayout;
    protected static SurfaceView mSurface;

    private Thread sdlThread;

    /** The libraries to load; the last one holds the app's main callbacks. */
    protected String[] getLibraries() {
        return new String[] {"SDL3", "main"};
    }

    /** Arguments handed to the app's main. */
    protected String[] getArguments() {
        return new String[0];
    }

    /** The SDL fork's hook: true keeps the window fullscreen. */
    protected boolean keepFullscreen() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String lib : getLibraries()) System.loadLibrary(lib);
        if (keepFullscreen()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A plain SurfaceView, unlike SDL's SDLSurface, so surface changes and input never reach
        // the main callbacks.
        mSurface = new SurfaceView(this);
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(mSurface, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout = layout;
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sdlThread != null) return;
        // Arguments are gathered here on the UI thread; the main callbacks run on SDLThread.
        String[] libraries = getLibraries();
        String library = mainSharedObject(libraries[libraries.length - 1]);
        String[] arguments = getArguments();
        nativeSetupJNI();
        // SDL starts its thread once the surface is ready, but this starts it on the first
        // onResume, and with no onPause override a pause never reaches the core, unlike SDL.
        sdlThread = new Thread(() -> nativeRunMain(library, arguments), "SDLThread");
        sdlThread.setDaemon(true);
        sdlThread.start();
    }

    @Override
    protected void onDestroy() {
        if (sdlThread != null) {
            nativeSendQuit();
            try {
                sdlThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.onDestroy();
    }

    /** The path of lib<name>.so on java.library.path, or its plain file name. */
    private static String mainSharedObject(String name) {
        String file = System.mapLibraryName(name);
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File f = new File(dir, file);
            if (f.exists()) return f.getAbsolutePath();
        }
        return file;
    }

    private static native void nativeSetupJNI();

    private static native void nativeRunMain(String library, String[] arguments);

    private static native void nativeSendQuit();
}
