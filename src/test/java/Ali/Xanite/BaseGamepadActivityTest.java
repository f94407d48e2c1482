/*
 * Drives the dashboard and another screen with synthetic gamepad key events and joystick motion
 * events under Robolectric, checking where focus lands, how a held stick repeats, the stick's dead
 * zone, the fade of the snapshot left by the previous screen, the orientation read from
 * preferences, and the menu music's sine table. Before each test, setUp rewrites the shared
 * preferences and resets static fields on FileUtils, because those statics would otherwise carry
 * one test's transition or timing into the next. The tests build activities with setup() and then
 * advance the main looper by fixed amounts, so posted repeats and fades run on the test's own
 * clock.
 */
package Ali.Xanite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Ali.Xanite.green.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The gamepad-driven base of every menu screen, on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class BaseGamepadActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Starts every test from empty preferences with menu music switched off; commit() writes
        // them before the activity reads them.
        context.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit().clear()
                .putBoolean("setting_music_enabled", false).commit();
        // As on a device: a touch screen, long up, and instant animations for the test's clock.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Resets the static last-move time so an earlier test's D-pad presses cannot change how
        // this test's first move is timed.
        FileUtils.lastDpadMoveTime = -1000;
        ValueAnimator.setDurationScale(0f);
        // Clears any snapshot and pending transition left over from another test, so a new
        // activity has nothing to fade in unless the test sets one up.
        FileUtils.snapshot = null;
        FileUtils.transitionPending = false;
    }

    /**
     * Builds a one-pointer ACTION_MOVE from SOURCE_JOYSTICK with only AXIS_Y set. As the dashboard
     * reads it, a positive y pushes down: stick(1f) moves focus from card_games to card_xbox_live.
     */
    private static MotionEvent stick(float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_Y, y);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    /**
     * Builds a key event whose source is SOURCE_GAMEPAD, so the activity receives it as controller
     * input and not as keyboard input.
     */
    private static KeyEvent pad(int action, int keyCode) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, keyCode, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }

    @Test
    public void padPlacesFocusMovesItAndAHeldStickRepeats() {
        XboxDashboardActivity dashboard = Robolectric.buildActivity(XboxDashboardActivity.class).setup().get();
        View decor = dashboard.getWindow().getDecorView();
        View games = dashboard.findViewById(R.id.card_games);
        // The first press only places focus, with its highlight.
        assertTrue(dashboard.dispatchKeyEvent(pad(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        // With nothing focused yet, DPAD_DOWN does not move; it focuses the first card,
        // card_games, and gives it a GradientDrawable foreground as the highlight.
        assertSame(games, decor.findFocus());
        assertTrue(games.getForeground() instanceof GradientDrawable);
        // Held down, the stick steps at once, again after 450 ms, then every 250 ms.
        dashboard.dispatchGenericMotionEvent(stick(1f));
        // The highlight moves with focus: the old card's foreground is cleared to null and the new
        // card gets the drawable.
        assertSame(dashboard.findViewById(R.id.card_xbox_live), decor.findFocus());
        assertNull(games.getForeground());
        assertTrue(decor.findFocus().getForeground() instanceof GradientDrawable);
        // Timeline of one held push: xbox_live at t=0, settings at 450 ms, console at 700 ms, and
        // the footer's setup button at 950 ms.
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        assertSame(dashboard.findViewById(R.id.card_settings), decor.findFocus());
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertSame(dashboard.findViewById(R.id.card_console), decor.findFocus());
        // Past the list, on to the footer: the window's focus search, not the scroll view's.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        View setup = dashboard.findViewById(R.id.btn_dashboard_setup);
        assertSame(setup, decor.findFocus());
        // Released into the dead zone, it stops.
        dashboard.dispatchGenericMotionEvent(stick(0f));
        // A full second of idling after the release shows that no repeat is still posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertSame(setup, decor.findFocus());
        // A opens what has focus: here re-run setup, which asks first.
        dashboard.dispatchKeyEvent(pad(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        dashboard.dispatchKeyEvent(pad(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_setup_confirm).isShown());
    }

    @Test
    public void stickNeedsAClearDirection() {
        XboxDashboardActivity dashboard = Robolectric.buildActivity(XboxDashboardActivity.class).setup().get();
        View decor = dashboard.getWindow().getDecorView();
        // A push of 0.4 is too weak to act: focus stays null and no direction is stored. A push of
        // 0.6 sets DPAD_DOWN.
        dashboard.dispatchGenericMotionEvent(stick(0.4f));
        assertNull(decor.findFocus());
        assertEquals(0, dashboard.stickState.direction);
        dashboard.dispatchGenericMotionEvent(stick(0.6f));
        assertEquals(KeyEvent.KEYCODE_DPAD_DOWN, dashboard.stickState.direction);
        // Once held, it is kept down to 0.3 and dropped below.
        dashboard.dispatchGenericMotionEvent(stick(0.4f));
        assertEquals(KeyEvent.KEYCODE_DPAD_DOWN, dashboard.stickState.direction);
        dashboard.dispatchGenericMotionEvent(stick(0.25f));
        // At 0.25 both the stick's own direction and the activity's dpadDirection drop to 0, so
        // the repeat stops as well.
        assertEquals(0, dashboard.stickState.direction);
        assertEquals(0, dashboard.dpadDirection);
    }

    @Test
    public void nextScreenFadesOutTheTransitionSnapshot() {
        // Plays the previous screen: a tiny bitmap stored as the static snapshot with the current
        // uptime, so it counts as fresh.
        Bitmap snapshot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileUtils.snapshot = snapshot;
        FileUtils.snapshotTime = SystemClock.uptimeMillis();
        ActivityController<ActivationGatewayActivity> next = Robolectric.buildActivity(ActivationGatewayActivity.class).create();
        // create() takes the snapshot out of the static and marks a transition as pending, but it
        // keeps the bitmap alive until the fade has run.
        assertNull(FileUtils.snapshot);
        assertTrue(FileUtils.transitionPending);
        assertFalse(snapshot.isRecycled());
        next.start().resume().visible();
        // Once the screen is visible and the looper has run, the fade has finished: the pending
        // flag is cleared and the bitmap is recycled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(FileUtils.transitionPending);
        assertTrue(snapshot.isRecycled());
    }

    @Test
    public void staleSnapshotIsDroppedAndTheUiOrientationApplied() {
        context.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit().putString("setting_ui_orientation", "reverse_landscape").commit();
        Bitmap snapshot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileUtils.snapshot = snapshot;
        // A snapshot 5000 ms old counts as stale: create() recycles it at once and never starts a
        // transition.
        FileUtils.snapshotTime = SystemClock.uptimeMillis() - 5000;
        ActivationGatewayActivity next = Robolectric.buildActivity(ActivationGatewayActivity.class).create().get();
        assertTrue(snapshot.isRecycled());
        assertFalse(FileUtils.transitionPending);
        // "reverse_landscape" becomes requested orientation 8, the platform's
        // SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
        assertEquals(8, next.getRequestedOrientation());
    }

    @Test
    public void menuMusicSineWrapsEveryPhase() {
        // The phase is given in whole cycles and wraps: 0.25 reaches the peak of 1 and -0.25 the
        // trough of -1. A tiny negative phase and the whole number 3 both land back on 0.
        assertEquals(1f, AmbienceMusic.sineLookup(0.25f), 1e-3f);
        assertEquals(-1f, AmbienceMusic.sineLookup(-0.25f), 1e-3f);
        assertEquals(0f, AmbienceMusic.sineLookup(-1e-9f), 1e-3f);
        assertEquals(0f, AmbienceMusic.sineLookup(3f), 1e-3f);
    }
}
