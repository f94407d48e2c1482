/*
 * Drives the dashboard through its buttons: each card opening its screen, the orientation button
 * cycling and saving, the console switch recreating the activity in the other mode and theme,
 * rerunning setup, and the intro that starts from a saved snapshot. setUp clears the preferences,
 * marks setup complete and music off, and resets the static snapshot and pending-transition fields
 * in FileUtils. It also sets the animator duration scale to zero. Those statics outlive a single
 * test, so every test relies on setUp resetting them.
 */
package Ali.Xanite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.green.R;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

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

/** The dashboard. */
@RunWith(RobolectricTestRunner.class)
public class XboxDashboardActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = context.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the activity built next sees these values.
        prefs.edit().clear().putBoolean("setting_music_enabled", false).putBoolean("setup_complete", true).commit();
        FileUtils.snapshot = null;
        FileUtils.transitionPending = false;
        // A zero duration scale makes value animators jump to their end values, so views reach
        // their final alpha, offset and scale without waiting for frames.
        ValueAnimator.setDurationScale(0f);
    }

    private XboxDashboardActivity open() {
        return Robolectric.buildActivity(XboxDashboardActivity.class).setup().get();
    }

    /** Clicks the view and returns the class name of the screen it started. */
    private static String started(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each consecutive call
        // sees the screen that its own click started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachButtonOpensItsScreenOrDoesItsAction() {
        XboxDashboardActivity dashboard = open();
        assertEquals(GameLibraryActivity.class.getName(), started(dashboard, R.id.card_games));
        assertEquals(SettingsActivity.class.getName(), started(dashboard, R.id.card_settings));
        // With no console mode saved, the Xbox Live card opens the Insignia setup. Once XBOX360 is
        // saved, the same card opens the Xbox 360 screen, so the mode is read on every click.
        assertEquals(InsigniaSetupActivity.class.getName(), started(dashboard, R.id.card_xbox_live));
        prefs.edit().putString("setting_console_mode", "XBOX360").commit();
        assertEquals(XboxLive360Activity.class.getName(), started(dashboard, R.id.card_xbox_live));
        dashboard.findViewById(R.id.btn_dashboard_back).performClick();
        assertTrue(dashboard.isFinishing());
        // Back already finished the first dashboard, so exit is tried on a new one.
        XboxDashboardActivity other = open();
        other.findViewById(R.id.btn_dashboard_exit).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void orientationButtonCyclesAndSavesTheSetting() {
        XboxDashboardActivity dashboard = open();
        TextView button = dashboard.findViewById(R.id.btn_dashboard_orientation);
        String[] values = {"portrait", "landscape", "follow_device"};
        // These are the requested-orientation constants for portrait, landscape and full sensor.
        // The first click gives portrait, and the third click comes back to following the device.
        int[] codes = {1, 0, 10};
        int[] labels = {R.string.dashboard_orientation_portrait, R.string.dashboard_orientation_landscape, R.string.dashboard_orientation_auto};
        for (int i = 0; i < 3; i++) {
            button.performClick();
            assertEquals(values[i], prefs.getString("setting_ui_orientation", null));
            assertEquals(codes[i], dashboard.getRequestedOrientation());
            assertEquals(dashboard.getString(R.string.dashboard_orientation, dashboard.getString(labels[i])), button.getText().toString());
        }
    }

    @Test
    public void consoleSwitchFlipsTheModeSavesItAndRecreatesWithTheOtherTheme() {
        // Keeping the controller lets the test fetch the activity that the switch recreates in
        // place.
        ActivityController<XboxDashboardActivity> controller = Robolectric.buildActivity(XboxDashboardActivity.class).setup();
        XboxDashboardActivity og = controller.get();
        // The accent is resolved from the theme before the switch so it can be compared with the
        // recreated activity's accent.
        int ogAccent = FileUtils.resolveColor(og, R.attr.xenraAccent);
        og.findViewById(R.id.card_console).performClick();
        // Idling the main looper lets the recreation run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FeatureFlags.XBOX360, Xbox360Library.getConsoleMode(context));
        // controller.get now returns the new instance, which is why the test asserts it is not the
        // same object as og.
        XboxDashboardActivity x360 = controller.get();
        assertNotSame(og, x360);
        assertEquals(FeatureFlags.XBOX360, x360.consoleMode);
        // A different accent colour shows that the Xbox 360 theme was applied.
        assertNotEquals(ogAccent, FileUtils.resolveColor(x360, R.attr.xenraAccent));
        // In Xbox 360 mode, the console card's label offers switching back to the original Xbox.
        assertEquals(x360.getString(R.string.dashboard_switch_to_xbox), ((TextView) x360.findViewById(R.id.dashboard_console_label)).getText().toString());
        x360.findViewById(R.id.card_console).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FeatureFlags.XBOX, Xbox360Library.getConsoleMode(context));
        assertEquals(FeatureFlags.XBOX, controller.get().consoleMode);
    }

    @Test
    public void rerunSetupClearsSetupCompleteAndOpensTheWizard() {
        XboxDashboardActivity dashboard = open();
        dashboard.findViewById(R.id.btn_dashboard_setup).performClick();
        // setup_complete is cleared only once the confirmation dialog is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_setup_confirm).performClick();
        assertFalse(prefs.getBoolean("setup_complete", true));
        assertEquals(SetupWizardActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void introFromTheWizardSnapshotBringsTheMenuIn() {
        // Seeds the static snapshot, its timestamp and the pending flag, which the dashboard's
        // intro reads when it starts.
        FileUtils.snapshot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileUtils.snapshotTime = SystemClock.uptimeMillis();
        FileUtils.transitionPending = true;
        // The reference is kept because the dashboard clears FileUtils.snapshot, and the test
        // still has to check that the bitmap was recycled.
        Bitmap cover = FileUtils.snapshot;
        XboxDashboardActivity dashboard = open();
        // Two seconds of looper time lets the intro run to its end.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(null, FileUtils.snapshot);
        assertTrue(cover.isRecycled());
        // When the intro is over, the console card is fully opaque and unshifted, the logo is at
        // full scale, and the pending flag is cleared.
        assertEquals(1f, dashboard.findViewById(R.id.card_console).getAlpha(), 0f);
        assertEquals(0f, dashboard.findViewById(R.id.card_console).getTranslationX(), 0f);
        assertEquals(1f, dashboard.findViewById(R.id.dashboard_logo).getScaleX(), 0f);
        assertFalse(FileUtils.transitionPending);
    }
}
