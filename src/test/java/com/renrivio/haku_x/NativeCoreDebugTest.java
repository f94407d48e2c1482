package com.renrivio.haku_x;

import static org.robolectric.Shadows.shadowOf;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import hakuxcore.CoreStandIn;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class NativeCoreDebugTest extends NativeCoreActivityTestBase {
    @Test
    public void debug() throws Exception {
        InputDevice pad = new InputDevice.Builder().setId(7).setName("Pad").setDescriptor("pad7")
            .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(pad);
        System.out.println("IDS " + Arrays.toString(InputDevice.getDeviceIds()) + " dev7=" + InputDevice.getDevice(7));
        NativeCoreActivity a = start(intent(image(0x4D530004, 7)));
        System.out.println("ARGS " + coreArgs());
        System.out.println("ROUTER " + a.router.padOfDevice);
        java.nio.file.Files.write(new java.io.File(app.getFilesDir(), "controllers.json").toPath(), "{\"profiles\":{\"default\":{\"bind\":{\"A\":[\"99k\"],\"BACK\":[\"4k\"]}}}}".getBytes());
        a.router.config = util.AppUtils.loadControllerConfig(app);
        System.out.println("PROFILE " + a.router.profileFor(InputDevice.getDevice(7)).getBindings());
        key(a, android.view.KeyEvent.ACTION_DOWN, 99, 7);
        System.out.println("PAD " + Arrays.toString(CoreStandIn.pad(0)) + " states " + a.router.padStates.get(7).getPressed());
        System.out.println("STATES " + a.getSaveStates().stateFile(0));
        ShadowLog.getLogs().forEach(l -> System.out.println("LOG " + l.tag + " " + l.msg));
    }
}
