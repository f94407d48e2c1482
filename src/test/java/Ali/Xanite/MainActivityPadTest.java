/*
 * Robolectric tests of the GamepadView inside MainActivity, on an 800 × 480 dp landscape screen.
 * Each test dispatches single-pointer MotionEvents straight to the pad at the centres of its
 * ButtonState and StickState entries. It then reads what the pad reported from the static
 * SDLControllerManager.events list, filtered by type: down, up or axis. Timing is checked by
 * advancing the main looper clock with idleFor rather than by real sleeps. The list is shared and
 * static, so setUp clears it after start-up has settled. tearDown takes the activity through
 * pause, stop and destroy.
 */
package Ali.Xanite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLControllerManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The on-screen gamepad over a running game: touches become SDL pad events for device -2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainActivityPadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GamepadView pad;

    @Before
    public void setUp() {
        // Settings are cleared before the activity is built, so the pad uses its default layout.
        context.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().visible();
        activity = controller.get();
        pad = activity.gamepadView;
        // Idling first and then clearing the list keeps any events from start-up out of the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        SDLControllerManager.events.clear();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private ButtonState button(GamepadButton button) {
        // The buttons map's values are cast to ButtonState to reach center and pressed.
        return (ButtonState) pad.buttons.get(button);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event with meta state 0; down and event times are both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        pad.dispatchTouchEvent(event);
        event.recycle();
    }

    private List<SDLControllerManager.Event> events(String type) {
        List<SDLControllerManager.Event> found = new ArrayList<>();
        // Events keep the order they were reported in, so get(0) is the earliest of that type.
        for (SDLControllerManager.Event event : SDLControllerManager.events) {
            if (event.type.equals(type)) found.add(event);
        }
        return found;
    }

    @Test
    public void aTapIsAPressAndAReleaseHeldAtLeast50Ms() {
        ButtonState a = button(GamepadButton.CROSS);
        // Down and up arrive with no clock advance in between, so the press has lasted 0 ms.
        touch(MotionEvent.ACTION_DOWN, a.center.x, a.center.y);
        touch(MotionEvent.ACTION_UP, a.center.x, a.center.y);

        assertEquals(1, events("down").size());
        SDLControllerManager.Event down = events("down").get(0);
        assertEquals(-2, down.device);
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, down.code);
        // The press is reported at once as device -2 with KEYCODE_BUTTON_A, but its release is
        // held back.
        assertTrue(events("up").isEmpty());
        // Advancing the clock 50 ms lets the delayed release run, so its uptime is at least 50 ms
        // after the press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, events("up").size());
        SDLControllerManager.Event up = events("up").get(0);
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, up.code);
        assertTrue(up.uptimeMillis - down.uptimeMillis >= 50);
    }

    @Test
    public void aLongHoldIsReleasedAtOnceAndATriggerAlsoDrivesItsAxis() {
        ButtonState rt = button(GamepadButton.RT);
        touch(MotionEvent.ACTION_DOWN, rt.center.x, rt.center.y);
        // After 80 ms the 50 ms minimum has passed, so the release is sent during the up touch
        // itself, with no idle needed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        touch(MotionEvent.ACTION_UP, rt.center.x, rt.center.y);

        assertEquals(KeyEvent.KEYCODE_BUTTON_R2, events("up").get(0).code);
        List<SDLControllerManager.Event> axes = events("axis");
        // The trigger sends axis 5: 1 on press, then -1 on release, besides the R2 button down and
        // up.
        assertEquals(2, axes.size());
        assertEquals(5, axes.get(0).code);
        assertEquals(1f, axes.get(0).value, 0f);
        assertEquals(-1f, axes.get(1).value, 0f);
    }

    @Test
    public void aStickDragSendsItsAxesAndLiftingCentresThem() {
        StickState left = (StickState) pad.sticks.get(HorizontalSide.LEFT);
        touch(MotionEvent.ACTION_DOWN, left.center.x, left.center.y);
        // After the down at the centre come six moves one radius to the right.
        for (int i = 1; i <= 6; i++) touch(MotionEvent.ACTION_MOVE, left.center.x + left.radius, left.center.y);
        List<SDLControllerManager.Event> axes = events("axis");
        // The last two axis events are X (code 0) and then Y (code 1): X is past 0.8 and Y stays
        // near 0.
        SDLControllerManager.Event lastX = axes.get(axes.size() - 2);
        assertEquals(0, lastX.code);
        assertTrue(lastX.value > 0.8f);
        assertEquals(1, axes.get(axes.size() - 1).code);
        assertEquals(0f, axes.get(axes.size() - 1).value, 0.01f);

        // Lifting the finger sends both axes back to exactly 0.
        touch(MotionEvent.ACTION_UP, left.center.x + left.radius, left.center.y);
        axes = events("axis");
        assertEquals(0f, axes.get(axes.size() - 2).value, 0f);
        assertEquals(0f, axes.get(axes.size() - 1).value, 0f);
    }

    @Test
    public void theMenuButtonOpensTheInGameMenu() {
        ButtonState menu = button(GamepadButton.MENU);
        touch(MotionEvent.ACTION_DOWN, menu.center.x, menu.center.y);
        touch(MotionEvent.ACTION_UP, menu.center.x, menu.center.y);
        // Idling lets the menu dialog, shown through the main looper, appear.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Paused", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The menu button opens the dialog and reports no SDL event.
        assertTrue(SDLControllerManager.events.isEmpty());
        // Resume closes it, and the game runs on.
        ((androidx.appcompat.app.AlertDialog) dialog).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, activity.openDialogs);
    }

    @Test
    public void aCancelledOrSlidOffMenuTouchOpensNoMenu() {
        ButtonState menu = button(GamepadButton.MENU);
        touch(MotionEvent.ACTION_DOWN, menu.center.x, menu.center.y);
        // A cancel after a press must not count as a tap.
        touch(MotionEvent.ACTION_CANCEL, menu.center.x, menu.center.y);
        touch(MotionEvent.ACTION_DOWN, menu.center.x, menu.center.y);
        // Sliding to y 0 moves the finger off the button, so the later up opens nothing and the
        // button is no longer pressed.
        touch(MotionEvent.ACTION_MOVE, menu.center.x, 0);
        touch(MotionEvent.ACTION_UP, menu.center.x, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric starts each test with no recorded dialog, so null means no menu was shown
        // here.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(menu.pressed);
    }

    @Test
    public void theOriginalXboxLayoutPutsEachStickClickOnItsSide() {
        // L3 must sit left of the pad's horizontal middle and R3 right of it.
        float middle = pad.getWidth() / 2f;
        assertTrue(button(GamepadButton.L3).center.x < middle);
        assertTrue(button(GamepadButton.R3).center.x > middle);
    }
}
