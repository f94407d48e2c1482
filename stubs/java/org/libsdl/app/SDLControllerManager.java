// Stand-in for SDL2's Java glue (org.libsdl.app.SDLControllerManager), which no registry serves.
// SDL turns these calls into joystick events for the running core; this plain stand-in keeps
// each event, in order and with the uptime at which it arrived, in `events`.
package org.libsdl.app;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SDLControllerManager {

    /** One pad event: "down" / "up" with a key code, or "axis" with an axis and its value. */
    public static final class Event {
        public final String type;
        public final int device;
        public final int code;
        public final float value;
        public final long uptimeMillis = SystemClock.uptimeMillis();

        Event(String type, int device, int code, float value) {
            this.type = type;
            this.device = device;
            this.code = code;
            this.value = value;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * In SDL these are native methods that feed the core's joystick code, but here each one only
     * appends to events, and the pad calls always return 0.
     */
    public static int onNativePadDown(int device_id, int keycode) {
        events.add(new Event("down", device_id, keycode, 1f));
        return 0;
    }

    public static int onNativePadUp(int device_id, int keycode) {
        events.add(new Event("up", device_id, keycode, 0f));
        return 0;
    }

    public static void onNativeJoy(int device_id, int axis, float value) {
        events.add(new Event("axis", device_id, axis, value));
    }
}
