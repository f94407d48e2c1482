/*
 * Drives NativeCoreActivity through its on-screen gamepad, a gamepad registered with the shadow
 * InputManager and the overlay menu. It then checks the results in CoreStandIn's pad, mask, cheat
 * and rumble values, in files under the app's files and cache folders, and in the activities the
 * screen starts. Controller setups are written as controllers.json before the screen starts, and
 * menu choices go through pick with the item's index. Delayed effects are awaited by idling the
 * looper.
 */
package com.renrivio.haku_x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.ButtonState;
import Ali.Xanite.GamepadButton;
import Ali.Xanite.GamepadView;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.hardware.input.InputManager;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;
import config.ModChoices;
import hakuxcore.CoreStandIn;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The core screen's controls, controllers, overlay menu, states and cheats. */
public class NativeCoreActivityControlsTest extends NativeCoreActivityTestBase {

    /**
     * Registers one device with id 7 and descriptor pad7 as both gamepad and joystick, so key
     * events sent with device id 7 and InputDevice.getDevice(7) find it.
     */
    private void plugGamepad() {
        InputDevice pad = new InputDevice.Builder().setId(7).setName("Pad").setDescriptor("pad7")
            .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(pad);
    }

    /**
     * Every test that uses it writes the file before start, replacing any earlier contents.
     */
    private void writeControllers(String json) throws Exception {
        Files.write(new File(app.getFilesDir(), "controllers.json").toPath(), json.getBytes());
    }

    @Test
    public void withNoGamepadTheControlsShowAndTheMenuHidesThem() throws Exception {
        NativeCoreActivity activity = start(intent(image(1, 1)));
        GamepadView controls = find(activity.getWindow().getDecorView(), GamepadView.class);
        assertFalse(controls.minimal);
        back(activity);
        pick(1);
        assertTrue(controls.minimal);
        assertFalse(controls.jewelHidden);
    }

    @Test
    public void gamepadKeysReachTheirPadThroughTheProfileAndUnboundBackOpensTheMenu() throws Exception {
        plugGamepad();
        // A is bound to key code 99, KEYCODE_BUTTON_X, and BACK to key code 4, KEYCODE_BACK, so
        // the default profile remaps both keys from pad 7.
        writeControllers("{\"profiles\":{\"default\":{\"bind\":{\"A\":[\"99k\"],\"BACK\":[\"4k\"]}}}}");
        NativeCoreActivity activity = start(intent(image(1, 1)));
        coreArgs();
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 7);
        // Pressing X therefore drives A on pad 0 fully, read as 255 from byte 1.
        assertEquals(255, CoreStandIn.pad(0)[1] & 0xFF);
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 7);
        // Back from the pad reaches the core as bit 32 of byte 0, and releasing it opens no
        // dialog; the menu is still opened by back(activity) below.
        assertEquals(32, CoreStandIn.pad(0)[0] & 32);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 7);
        assertNull(ShadowDialog.getLatestDialog());
        back(activity);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void choosingADeviceForPlayerTwoWritesItAndFreesItsOldSlot() throws Exception {
        plugGamepad();
        // Slot 0 starts bound to the pad; its saved key u:pad7 is the pad's descriptor with a u:
        // prefix.
        writeControllers("{\"slots\":[{\"mode\":\"device\",\"key\":\"u:pad7\",\"name\":\"Pad\"}]}");
        NativeCoreActivity activity = start(intent(image(1, 1)));
        coreArgs();
        activity.showPlayers();
        pick(1);
        pick(1);
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(app.getFilesDir(), "controllers.json").toPath())));
        // Giving the pad to slot 1 resets slot 0 to auto rather than leaving two slots on one
        // device; the expected mask 3 has bits 0 and 1 set.
        assertEquals("auto", saved.getJSONArray("slots").getJSONObject(0).getString("mode"));
        assertEquals("u:pad7", saved.getJSONArray("slots").getJSONObject(1).getString("key"));
        assertEquals(3, CoreStandIn.padsMask());
    }

    @Test
    public void savingAStateWritesItWithItsFrameAndLoadingRestartsIntoIt() throws Exception {
        // The states folder is named from the two image values: 0x4D530004 and 7 give 4D530004.7,
        // the same game key the mods folder uses below.
        NativeCoreActivity activity = start(intent(image(0x4D530004, 7)));
        coreArgs();
        back(activity);
        // Menu item 3 and then its first choice save into slot1; the idle lets the state and its
        // jpg frame be written before the checks.
        pick(3);
        pick(0);
        idle(100);
        File states = new File(app.getFilesDir(), "states/4D530004.7");
        assertTrue(new File(states, "slot1.state").exists());
        assertTrue(new File(states, "slot1.jpg").length() > 0);
        back(activity);
        pick(4);
        pick(0);
        // Loading does not restore in place: the screen starts a new activity carrying the state's
        // path as loadstate and leaves the current frame in the cache as relaunch_frame.jpg.
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(new File(states, "slot1.state").getPath(), relaunch.getStringExtra("loadstate"));
        assertTrue(new File(app.getCacheDir(), "relaunch_frame.jpg").exists());
    }

    @Test
    public void togglingACheatReachesTheCoreAndIsRememberedForTheGame() throws Exception {
        File mods = new File(app.getFilesDir(), "mods/4D530004.7");
        mods.mkdirs();
        // One cheat line with its name before the equals sign; it becomes cheat 0 in the core and
        // is remembered by that name in ModChoices for this game.
        Files.write(new File(mods, "cheats.txt").toPath(), "Infinite ammo = 0102\n".getBytes());
        NativeCoreActivity activity = start(intent(image(0x4D530004, 7)));
        coreArgs();
        activity.showCheats();
        pick(0);
        assertTrue(CoreStandIn.cheat(0));
        assertTrue(new ModChoices(app, "4D530004.7").isEnabled("Infinite ammo"));
    }

    @Test
    public void editModeMovesAControlAndBackDiscardsIt() throws Exception {
        NativeCoreActivity activity = start(intent(image(1, 1)));
        GamepadView controls = find(activity.getWindow().getDecorView(), GamepadView.class);
        back(activity);
        pick(0);
        assertTrue(controls.editing);
        // start is the ButtonState's own PointF, so later reads see the drag move it in place; x
        // and y keep the first position.
        PointF start = ((ButtonState) controls.buttons.get(GamepadButton.START)).center;
        float x = start.x, y = start.y;
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Dragging 40 left and 30 up moves the centre by the same offset while editing.
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 40, y - 30, 0));
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 40, y - 30, 0));
        assertEquals(x - 40, start.x, 0.01);
        // Back in edit mode drops the move: the centre returns to x, y and editing ends.
        back(activity);
        assertEquals(x, start.x, 0.01);
        assertEquals(y, start.y, 0.01);
        assertFalse(controls.editing);
    }

    @Test
    public void twinConsolePromptShowsOnceAndRenewWritesTheMarkerAndRestarts() throws Exception {
        NativeCoreActivity activity = start(intent(image(1, 1)));
        coreArgs();
        CoreStandIn.setTwinConsole("10.0.0.2");
        idle(600);
        // The same twin address reported twice, with the looper idled after each report, still
        // yields one prompt.
        CoreStandIn.setTwinConsole("10.0.0.2");
        idle(600);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Accepting writes the marker file in the HDD folder and restarts the screen with the
        // restart flag set.
        assertTrue(new File(app.getFilesDir(), "native/hdd/eeprom.renew").exists());
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("restart", false));
    }

    @Test
    public void theCoresRumbleReachesItsPadsVibrator() throws Exception {
        plugGamepad();
        start(intent(image(1, 1)));
        coreArgs();
        // Robolectric's input devices have no vibrator of their own: this pad gets the system's.
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        ReflectionHelpers.setField(InputDevice.getDevice(7), "mVibrator", vibrator);
        // Pad 0, strong motor at a quarter.
        CoreStandIn.setRumble(0, 0x40000000);
        idle(100);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The request reaches the system vibrator as a 100 ms vibration.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void theCoresStateRequestQuitAndRelaunchReachTheScreen() throws Exception {
        NativeCoreActivity activity = start(intent(image(1, 1)));
        coreArgs();
        CoreStandIn.setStateRequest("load");
        idle(600);
        assertEquals(app.getString(Ali.Xanite.green.R.string.overlay_menu_load_state),
            ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog().cancel();
        CoreStandIn.setRelaunch(true);
        // Waits up to 100 steps of 50 ms, 5 s of looper time, for the relaunch to finish the
        // screen.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) idle(50);
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(RelaunchActivity.class.getName(), relaunch.getComponent().getClassName());
        // A relaunch the core asks for carries no restart flag, unlike the restarts from the
        // prompts.
        assertFalse(relaunch.hasExtra("restart"));

        stopStarted();
        activity = start(intent(image(1, 1)));
        coreArgs();
        CoreStandIn.setQuit(true);
        idle(600);
        // Quit finishes the screen and returns to LauncherActivity.
        assertTrue(activity.isFinishing());
        assertEquals(Ali.Xanite.LauncherActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
