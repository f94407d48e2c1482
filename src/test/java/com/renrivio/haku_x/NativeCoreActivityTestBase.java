/*
 * Drives NativeCoreActivity under Robolectric for the tests that extend it. Helpers write a small
 * disc image into the app cache, wrap its file URI as the dvdUri extra, and set up activities
 * whose controllers are remembered so that stopAll destroys them after every test. Work posted to
 * the main looper runs only when idle advances the looper, so key and pick idle before they
 * return. coreArgs instead polls CoreStandIn from the test thread until the core has received its
 * arguments.
 */
package com.renrivio.haku_x;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import hakuxcore.CoreStandIn;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the core screen on the core stand-in and reads what it shows and sends. */
@RunWith(RobolectricTestRunner.class)
public abstract class NativeCoreActivityTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers are kept in start order, both for screens built by start and for those built by
     * startOther, so that one teardown covers every screen a test opened.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void stopAll() {
        // Destroys every controller still listed, in start order; screens already stopped through
        // stopStarted are no longer in the list and are not destroyed twice.
        for (ActivityController<?> controller : started) controller.destroy();
    }

    /** An XISO whose default.xbe has the given title id and version. */
    protected File image(int titleId, int version) throws IOException {
        // 35 sectors of 2048 bytes, 71680 bytes in all; every byte not written below stays zero,
        // and each putInt stores its value little-endian.
        ByteBuffer buffer = ByteBuffer.allocate(35 * 2048).order(ByteOrder.LITTLE_ENDIAN);
        // Byte offsets of sectors 32, 33 and 34: 65536, 67584 and 69632.
        int volume = 32 * 2048, dir = 33 * 2048, xbe = 34 * 2048;
        buffer.position(volume);
        buffer.put("MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.US_ASCII));
        // The absolute putInt calls leave the buffer position alone, so they may follow the
        // relative put of the volume string without disturbing it.
        buffer.putInt(volume + 0x14, 33).putInt(volume + 0x18, 2048);
        // The directory entry names sector 34 with size 2048, and its byte 11 at offset 13 matches
        // the 11 ASCII bytes of the name written at offset 14.
        buffer.putInt(dir + 4, 34).putInt(dir + 8, 2048).put(dir + 13, (byte) 11);
        buffer.position(dir + 14);
        buffer.put("default.xbe".getBytes(StandardCharsets.US_ASCII));
        buffer.putInt(xbe, 0x48454258).putInt(xbe + 0x104, 0x10000).putInt(xbe + 0x118, 0x10200);
        // Title id goes at xbe + 0x208 and version at xbe + 0x2AC (0x200 + 172).
        buffer.putInt(xbe + 0x200 + 8, titleId).putInt(xbe + 0x200 + 172, version);
        // The name never changes, so a second call in one test overwrites the first image.
        return write("Halo.xiso.iso", buffer.array());
    }

    protected File write(String name, byte[] data) throws IOException {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    protected Intent intent(File disc) {
        Intent intent = new Intent(app, NativeCoreActivity.class);
        // A null disc sends the intent with no dvdUri extra at all.
        if (disc != null) intent.putExtra("dvdUri", Uri.fromFile(disc).toString());
        return intent;
    }

    protected NativeCoreActivity start(Intent intent) {
        ActivityController<NativeCoreActivity> controller = Robolectric.buildActivity(NativeCoreActivity.class, intent);
        started.add(controller);
        // The controller is recorded before setup, so even a screen whose setup throws is still
        // handed to stopAll; setup runs the activity up to resumed and visible.
        return controller.setup().get();
    }

    protected <T extends android.app.Activity> T startOther(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Stops the screens started so far, so that the next one runs the core afresh. */
    protected void stopStarted() {
        stopAll();
        // Clearing keeps the @After stopAll from destroying the same controllers a second time.
        started.clear();
    }

    /** The running core's arguments, once its main thread has started it. */
    protected List<String> coreArgs() throws InterruptedException {
        // Waits at most about 5 seconds, 250 polls 20 ms apart. The first non-null array is
        // returned as an immutable list.
        for (int i = 0; i < 250; i++) {
            String[] args = CoreStandIn.arguments();
            if (args != null) return List.of(args);
            Thread.sleep(20);
        }
        throw new AssertionError("the core did not start");
    }

    protected void idle(long ms) {
        // Advances the paused main looper by ms and runs every task due by then; idle(0) runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected AlertDialog dialog() {
        // The most recently shown dialog; the cast fails when that dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected void pick(int item) {
        ListView list = dialog().getListView();
        // The position doubles as the row id, and the item view is null; idle(0) then lets work
        // posted by the click handler run.
        list.performItemClick(null, item, item);
        idle(0);
    }

    protected void key(NativeCoreActivity activity, int action, int code, int deviceId) {
        // Down and event times 0, repeat 0, meta state 0, scan code 0 and flags 0; only action,
        // key code, device id and the gamepad source vary.
        KeyEvent event = new KeyEvent(0, 0, action, code, 0, 0, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD);
        // Robolectric finds an event's device through its shadow.
        shadowOf(event).setDevice(InputDevice.getDevice(deviceId));
        activity.dispatchKeyEvent(event);
        idle(0);
    }

    /** Back pressed and released on no gamepad: opens the menu. */
    protected void back(NativeCoreActivity activity) {
        // Down then up, each dispatched and idled separately, so the activity sees a full press in
        // order.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, -1);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, -1);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, the root before its children and the children in index order; the first
        // match wins, and null is returned when nothing matches.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
