/*
 * Wraps the core's shared instance with a running flag. start hands over the surface and sets the
 * flag. stop clears the flag before calling the core, and only when the flag was set, so repeated
 * stops reach the core once.
 */
package emulator;

import android.view.Surface;

import fenlefen.compose.Emulator;

/**
 * The emulator screen's handle on the Xbox 360 core: whether the game runs, whether the FPS
 * label is wanted, and the core itself.
 */
public final class EmulatorController {
    public boolean running;
    public boolean showFps;

    /** The loaded core. */
    public static Emulator getInstance() {
        return Emulator.get;
    }

    /** Hands the surface to the core; the first surface boots the set-up game. */
    public void start(Surface surface) {
        getInstance().start(surface);
        running = true;
    }

    public void stop() {
        if (running) {
            running = false;
            getInstance().stop();
        }
    }
}
