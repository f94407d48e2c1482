/*
 * Checks, without driving the screen, how ControllerConfig assigns devices to player slots and how
 * PadState turns raw axes and keys into PadOutput. It then checks that loading a corrupt savestate
 * file is refused with a toast.
 */
package com.renrivio.haku_x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import config.ControllerConfig;
import config.ControllerProfile;
import config.ControllerSlot;
import config.PadOutput;
import config.PadState;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the core screen's controllers and states rest on. */
public class NativeCoreActivityRulesTest extends NativeCoreActivityTestBase {

    /**
     * Builds an unregistered gamepad whose descriptor is pad plus its id, matching the u:pad8 slot
     * key below.
     */
    private static InputDevice pad(int id) {
        return new InputDevice.Builder().setId(id).setName("Pad " + id).setDescriptor("pad" + id)
            .setSources(InputDevice.SOURCE_GAMEPAD).build();
    }

    @Test
    public void deviceSlotsTakeTheirDeviceOffSlotsNoneAndAutoSlotsTheRest() {
        ControllerConfig config = new ControllerConfig(List.of(new ControllerSlot(), new ControllerSlot("device", "u:pad8", "Pad 8"),
            new ControllerSlot("off", null, null), new ControllerSlot()), Map.of(), Map.of());
        // The map is device id to slot: device 8 goes to slot 1, which names it; slot 2 is off;
        // the remaining devices 7 and 9 fill the auto slots 0 and 3 in order.
        assertEquals(Map.of(8, 1, 7, 0, 9, 3), config.assign(List.of(pad(7), pad(8), pad(9))));
    }

    @Test
    public void padStateKeepsTheDeadZoneThresholdAndUpPositive() {
        PadState state = new PadState();
        state.getAxes()[MotionEvent.AXIS_X] = 0.1f;
        state.getAxes()[MotionEvent.AXIS_Y] = -1f;
        state.getAxes()[MotionEvent.AXIS_LTRIGGER] = 0.4f;
        state.getAxes()[MotionEvent.AXIS_HAT_X] = 0.3f;
        state.getPressed().add(KeyEvent.KEYCODE_BUTTON_START);
        PadOutput out = new PadOutput();
        state.writeTo(ControllerProfile.DEFAULT, out);
        // X at 0.1 falls inside the dead zone and gives 0; Y at -1 gives +32767, so up is
        // positive; the trigger at 0.4 scales to 0.4 × 255 = 102.
        assertEquals(0, out.leftX);
        assertEquals(32767, out.leftY);
        assertEquals(102, out.analog[6]);
        // Start is pressed; the hat at 0.3 stays under the 0.5 threshold of d-pad right.
        assertEquals(16, out.buttons);
    }

    @Test
    public void aBrokenStateIsRefusedAndNothingRestarts() throws Exception {
        File states = new File(app.getFilesDir(), "states/4D530004.7");
        states.mkdirs();
        Files.write(new File(states, "slot1.state").toPath(), "garbage".getBytes());
        NativeCoreActivity activity = start(intent(image(0x4D530004, 7)));
        coreArgs();
        back(activity);
        pick(4);
        pick(0);
        // The garbage file is refused before any restart: the choice ends in this toast and starts
        // no activity.
        assertEquals("not a savestate", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
