/*
 * Tests the Xbox 360 emulator screen against the replaceable core object held in Emulator.get. It
 * covers the launch steps that configure the core and build the surface, gamepad and HUD, and the
 * refusals when there is no Vulkan device or no all-files access. It also covers first-run profile
 * creation, the core's message box, keyboard and disc prompts, and the swipe-up menu that pauses
 * the game. setUp resets the static core and GPU probe state and creates an empty game file.
 * launch builds the activity and waits for its launch steps to come back from the IO threads, and
 * surfaceUp hands the surface holder to the activity so the core boots. tearDown drives any
 * launched activity through pause, stop and destroy.
 */
package Ali.Xanite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.paths.AppPaths;
import app.settings.ConfigManager;
import app.settings.SettingsDatabase;
import emulator.EmulatorController;
import fenlefen.compose.Emulator;
import fenlefen.hardware.ProcessorInfo;
import storage.XeniaStorage;
import app.paths.AppEnvironment;

/** The Xbox 360 emulator screen: launch steps, the core's prompts, the swipe-up menu. */
@RunWith(RobolectricTestRunner.class)
public class XeniaEmulatorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can shut the activity down. A test that destroys the activity itself sets
     * this to null.
     */
    private ActivityController<XeniaEmulatorActivity> controller;
    /**
     * An empty .iso whose absolute path the activity receives and passes on as the core's game
     * path.
     */
    private File game;

    @Before
    public void setUp() throws Exception {
        // A fresh core and a fresh GPU probe for every test, as in a new process.
        Emulator.get = new Emulator();
        // A non-null device name lets the GPU probe succeed, and the launch test finds this exact
        // name in vulkanInfo. The no-Vulkan test sets it to null.
        ProcessorInfo.vulkanDevice = "Stand-in Vulkan device";
        // Clearing gpuInitialized and vulkanInfo makes the probe run again, so each test sees its
        // own result.
        AppEnvironment.gpuInitialized = false;
        XeniaStorage.vulkanInfo = null;
        // Shared storage is there, and all-files access is allowed (the app-op's default).
        ShadowEnvironment.addExternalDir("sdcard");
        app.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        game = new File(app.getFilesDir(), "games/Halo 3.iso");
        game.getParentFile().mkdirs();
        game.createNewFile();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Runs the main looper until the launch steps that ran on the IO threads have come back. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 1500 rounds of idling plus a 20 ms sleep, about 30 s. The condition is
        // checked between the two, so a met condition skips the sleep.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private XeniaEmulatorActivity launch() throws InterruptedException {
        Intent intent = new Intent(app, XeniaEmulatorActivity.class)
                .putExtra(XeniaEmulatorActivity.EXTRA_X360_PATH, game.getAbsolutePath());
        controller = Robolectric.buildActivity(XeniaEmulatorActivity.class, intent).setup();
        XeniaEmulatorActivity activity = controller.get();
        // rootLayout is set once the launch steps have built the views. A refused launch finishes
        // the activity instead, so either one ends the wait.
        waitFor(() -> activity.rootLayout != null || activity.isFinishing());
        return activity;
    }

    /** The system creates the game surface; the core boots on it. */
    private static SurfaceView surfaceUp(XeniaEmulatorActivity activity) {
        // The surface is the root frame's first child, as the launch test asserts.
        SurfaceView surface = (SurfaceView) activity.rootLayout.getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Calling surfaceCreated directly with the view's own holder is what starts the core, as
        // the running check in the launch test shows.
        activity.surfaceCreated(holder);
        return surface;
    }

    /**
     * Same depth-first search by type as the shared helper: the root is checked before its
     * children, and the result is the first match or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static AlertDialog polledDialog() {
        // Advances the looper 300 ms so the activity picks up the request raised on the core and
        // shows it. The dialog must then be the latest one and showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void launchSetsUpTheCoreAndShowsSurfacePadAndHud() throws Exception {
        XeniaEmulatorActivity activity = launch();

        Emulator core = Emulator.get;
        String root = AppPaths.getBaseDir().getAbsolutePath();
        assertEquals(game.getAbsolutePath(), core.gamePath);
        // The core gets the storage root, the main config path, a log file in the root and log
        // appending, in this order.
        assertEquals(Arrays.asList("--storage_root=" + root, "--config=" + AppPaths.getMainConfigFile().getAbsolutePath(),
                "--log_file=" + root + "/xe.log", "--log_append=true"), Arrays.asList(core.launchArgs));
        // The launch also points the core at a URI info list file in the storage root.
        assertEquals(root + "/uri_info_list.json", core.uriInfoListFile);
        assertEquals(activity, core.context);
        assertEquals("Stand-in Vulkan device", XeniaStorage.vulkanInfo);
        // The startup steps turned the adaptive frame limit on once, and left the system GPU driver.
        assertTrue(app.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE)
                .getBoolean("x360_adaptive_framelimit_migrated_v1", false));
        // Reads the main config back to confirm that the adaptive frame limit was written as true.
        SettingsDatabase config = new ConfigManager(app).loadConfigFromString();
        try {
            assertEquals("true", config.getString("GPU", "framerate_limit_adaptive"));
        } finally {
            config.close();
        }

        FrameLayout frame = activity.rootLayout;
        assertTrue(frame.getChildAt(0) instanceof SurfaceView);
        // The gamepad overlay is the second child, above the surface, at 85% opacity, and sends
        // its input to the activity's controller input.
        assertEquals(activity.gamepadView, frame.getChildAt(1));
        assertEquals(0.85f, activity.gamepadView.getAlpha(), 0.001f);
        assertEquals(activity.controllerInput, activity.gamepadView.controllerListener);
        // With the preferences cleared, the performance HUD is built and added to the same frame.
        assertEquals(View.VISIBLE, activity.perfHud.hudView.getVisibility());
        assertEquals(frame, activity.perfHud.hudView.getParent());

        surfaceUp(activity);
        // Once the surface exists, the controller reports running and the log file has been
        // created.
        assertTrue(activity.emulatorController.running);
        assertTrue(new File(root, "xe.log").isFile());
        // The HUD samples once a second and shows the core's frame rate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        String hud = activity.perfHud.hudView.getText().toString();
        // The HUD text starts with the core's 60 frames per second; the rest of the line is not
        // checked.
        assertTrue(hud, hud.startsWith("FPS 60 "));
    }

    @Test
    public void withoutPerfHudTheFpsLabelFollowsTheCore() throws Exception {
        // With the HUD off and show_fps on, the activity builds a plain FPS label and leaves
        // perfHud null.
        app.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("perf_hud", false).putBoolean("show_fps", true).commit();
        XeniaEmulatorActivity activity = launch();
        assertNull(activity.perfHud);
        TextView label = activity.fpsLabel;
        // Before the surface exists the core has produced no frames, so the label reads 0.
        assertEquals("FPS 0", label.getText().toString());
        surfaceUp(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("FPS 60", label.getText().toString());
    }

    @Test
    public void withoutAVulkanGpuItSaysSoAndCloses() throws Exception {
        // A null device makes the GPU probe fail. The activity then toasts and finishes before
        // building its layout or passing a game path to the core.
        ProcessorInfo.vulkanDevice = null;
        XeniaEmulatorActivity activity = launch();

        assertTrue(activity.isFinishing());
        assertNull(activity.rootLayout);
        assertEquals(app.getString(Ali.Xanite.green.R.string.xenia_no_vulkan), ShadowToast.getTextOfLatestToast());
        assertNull(Emulator.get.gamePath);
    }

    @Test
    public void withoutAllFilesAccessItAsksForItAndCloses() throws Exception {
        // Setting the all-files-access app-op to errored makes the launch refuse. The activity
        // finishes without starting the core and opens the system page for granting that access to
        // this package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        XeniaEmulatorActivity activity = launch();

        assertTrue(activity.isFinishing());
        assertNull(Emulator.get.gamePath);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void firstRunCreatesAProfileAndSignsItIn() throws Exception {
        launch();
        String content = new File(AppPaths.getBaseDir(), "content").getAbsolutePath();
        // Profiles are listed from the content directory under the base directory, and the first
        // launch made exactly one, named Xenra.
        Emulator.ProfileInfo[] profiles = Emulator.get.list_profiles(content);
        assertEquals(1, profiles.length);
        assertEquals("Xenra", profiles[0].gamertag);
        SettingsDatabase config = new ConfigManager(app).loadConfigFromString();
        try {
            // Its XUID is written to the main config's slot 0, which is what signs it in.
            assertEquals(profiles[0].xuid, config.getString("Profiles", "logged_profile_slot_0_xuid"));
        } finally {
            config.close();
        }

        // The next launch signs the same profile in rather than making another.
        controller.pause().stop().destroy();
        controller = null;
        launch();
        // There is still one profile, because the second launch reuses the existing one.
        assertEquals(1, Emulator.get.list_profiles(content).length);
    }

    @Test
    public void aMessageBoxShowsItsButtonsAndThePickGoesBackToTheCore() throws Exception {
        XeniaEmulatorActivity activity = launch();
        surfaceUp(activity);
        // Request 7 offers the buttons Yes and No, with button 0 active.
        Emulator.get.raise_msgbox(new Emulator.MessageBoxRequest(7, "Storage", "Overwrite the save?",
                new String[]{"Yes", "No"}, 0));

        AlertDialog dialog = polledDialog();
        // With two buttons, they appear in order as the dialog's positive and negative buttons.
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Picking No answers index 1 under request id 7. Afterwards no dialog is pending and the
        // core holds no open request.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(1), Emulator.get.messageBoxResults.get(7));
        assertNull(activity.pendingDialog);
        assertNull(Emulator.get.msgbox_request());
    }

    @Test
    public void aMessageBoxLeftWithoutAPickAnswersItsActiveButton() throws Exception {
        XeniaEmulatorActivity activity = launch();
        surfaceUp(activity);
        // With four buttons, the dialog shows them as a list rather than as dialog buttons, and
        // the active button 9 lies outside the range.
        Emulator.get.raise_msgbox(new Emulator.MessageBoxRequest(8, "Sign in", "Choose", new String[]{"A", "B", "C", "D"}, 9));

        AlertDialog dialog = polledDialog();
        assertEquals(4, dialog.getListView().getCount());
        // Cancelling leaves no pick, so the result falls back to the active button.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // activeButton 9 is coerced to the last of the four buttons.
        assertEquals(Integer.valueOf(3), Emulator.get.messageBoxResults.get(8));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMessageBoxWithoutButtonsCannotBeAnswered() {
        // An activity that is only built, never created, is enough, because the callable is
        // invoked directly without any launch steps.
        XeniaEmulatorActivity activity = Robolectric.buildActivity(XeniaEmulatorActivity.class).get();
        // With no buttons there is no index to answer with, so invoke throws
        // IllegalArgumentException.
        new MessageBoxResultCallable(activity, new Emulator.MessageBoxRequest(1, "", "", new String[0], 0), new String[0]).invoke();
    }

    @Test
    public void aKeyboardRequestReturnsTheTypedTextAndCancelReturnsNone() throws Exception {
        XeniaEmulatorActivity activity = launch();
        surfaceUp(activity);
        // The request's default text, Xenra, fills the field.
        Emulator.get.raise_keyboard(new Emulator.KeyboardRequest(3, "Gamertag", "Enter a name", "Xenra", 15));

        AlertDialog dialog = polledDialog();
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("Xenra", field.getText().toString());
        field.setText("Master Chief");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK returns the edited text under request id 3.
        assertEquals("Master Chief", Emulator.get.keyboardResults.get(3));

        // Cancel stores request 4 with a null result. containsKey tells that apart from a request
        // that was never answered.
        Emulator.get.raise_keyboard(new Emulator.KeyboardRequest(4, "Gamertag", "", "typed", 0));
        dialog = polledDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Emulator.get.keyboardResults.containsKey(4));
        assertNull(Emulator.get.keyboardResults.get(4));
        assertNull(activity.pendingDialog);
    }

    @Test
    public void discRequestsAreCancelled() throws Exception {
        XeniaEmulatorActivity activity = launch();
        surfaceUp(activity);
        // Disc requests get no dialog: the activity cancels them, and request 5 is the only entry
        // in the cancelled list.
        Emulator.get.raise_disc(new Emulator.DiscRequest(5, "Disc 2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList(5), Emulator.get.cancelledDiscs);
        assertNull(activity.pendingDialog);
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Every event uses a down time of 0, the current uptime as event time, and no meta state.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void aSwipeUpFromTheBottomPausesTheGameInTheMenu() throws Exception {
        XeniaEmulatorActivity activity = launch();
        surfaceUp(activity);
        View root = activity.rootLayout;
        // Laying the root out at 1000 by 2000 pixels gives the swipe its bounds, so the bottom
        // fifth starts at y 1600.
        root.layout(0, 0, 1000, 2000);
        float x = 500;
        // A swipe that starts above the bottom fifth is ignored.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 1000));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 500));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, 500));
        assertNull(activity.pendingDialog);

        // A start at y 1900, inside the bottom fifth, followed by a 400-pixel move up opens the
        // menu on the move itself, before any ACTION_UP. Opening the menu pauses the shared
        // controller.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 1900));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 1500));
        assertNotNull(activity.pendingDialog);
        assertTrue(EmulatorController.getInstance().is_paused());

        // Hiding the touch controls closes the menu and resumes the game.
        activity.pendingDialog.findViewById(Ali.Xanite.green.R.id.xenia_menu_touch_controls).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The touch-controls item hides the gamepad overlay.
        assertEquals(View.GONE, activity.gamepadView.getVisibility());
        assertNull(activity.pendingDialog);
        assertFalse(EmulatorController.getInstance().is_paused());
    }

    @Test
    public void afterTheMenusResumeTheFirstAPressReachesTheCore() throws Exception {
        XeniaEmulatorActivity activity = launch();
        // Making the activity visible runs a layout pass, which gives the root the real size that
        // the swipe coordinates below are taken from.
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        surfaceUp(activity);
        // The swipe starts on the last row of pixels and moves up to half the height.
        float x = activity.rootLayout.getWidth() / 2f, bottom = activity.rootLayout.getHeight() - 1;
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, bottom));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, bottom / 2));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, bottom / 2));
        activity.pendingDialog.findViewById(Ali.Xanite.green.R.id.xenia_menu_resume).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The press lands on the centre of the pad's CROSS button.
        ButtonState a = (ButtonState) activity.gamepadView.buttons.get(GamepadButton.CROSS);
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, a.center.x, a.center.y));
        // The first press after the menu resumes has to set the CROSS bit in the core's button
        // mask.
        assertEquals(1, Emulator.get.buttons & 1 << GamepadButton.CROSS.ordinal());
    }
}
