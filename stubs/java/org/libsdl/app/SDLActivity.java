// Stand-in for SDL2's Java glue (org.libsdl.app.SDLActivity), which no registry serves. A plain
// Activity: it loads getLibraries(), builds the layout and game surface that subclasses add to,
// and runs the last library's SDL_main on an "SDLThread" through the SDL2 stand-in
// (stubs/native/SDL2.c), handing it getArguments(), and closes once that main returns. Pause, resume
// and quit reach the running main through nativePause, nativeResume and nativeQuit.
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;

public class SDLActivity extends Activity {

    public static SDLActivity mSingleton;
    protected static ViewGroup mLayout;
    protected static SurfaceView mSurface;

    private Thread sdlThread;

    /** The libraries to load; the last one holds SDL_main. */
    protected String[] getLibraries() {
        return new String[] {"SDL2", "main"};
    }

    /** Arguments handed to SDL_main. */
    protected String[] getArguments() {
        return new String[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String lib : getLibraries()) System.loadLibrary(lib);
        mSingleton = this;
        // A plain SurfaceView here, unlike SDL's own SDLSurface, so surface size changes, touch
        // and key input never reach the core.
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
        if (sdlThread != null) {
            nativeResume();
            return;
        }
        // Arguments are gathered here on the UI thread; SDL_main runs on SDLThread.
        String[] libraries = getLibraries();
        String library = mainSharedObject(libraries[libraries.length - 1]);
        String[] arguments = getArguments();
        sdlThread = new Thread(() -> {
            nativeRunMain(library, "SDL_main", arguments);
            // As SDL's glue does: once the core's main returns, the activity closes.
            runOnUiThread(() -> {
                if (!isFinishing()) finish();
            });
        }, "SDLThread");
        sdlThread.setDaemon(true);
        sdlThread.start();
    }

    @Override
    protected void onPause() {
        if (sdlThread != null) nativePause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A newer SDL activity has already ended this one's run.
        if (sdlThread != null && mSingleton == this) {
            nativeQuit();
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

    public static native int nativeRunMain(String library, String function, Object arguments);

    public static native void nativePause();

    public static native void nativeResume();

    public static native void nativeQuit();
}
