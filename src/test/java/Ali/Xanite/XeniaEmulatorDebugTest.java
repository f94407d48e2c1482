package Ali.Xanite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class XeniaEmulatorDebugTest {
    @Test
    public void debug() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        System.out.println("DBG isExternalStorageManager=" + android.os.Environment.isExternalStorageManager());
        File game = new File(app.getFilesDir(), "g.iso"); game.createNewFile();
        XeniaEmulatorActivity a = Robolectric.buildActivity(XeniaEmulatorActivity.class,
            new Intent(app, XeniaEmulatorActivity.class).putExtra(XeniaEmulatorActivity.EXTRA_X360_PATH, game.getPath())).setup().get();
        for (int i = 0; i < 100 && a.rootLayout == null && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("DBG root=" + a.rootLayout + " finishing=" + a.isFinishing() + " vk=" + storage.XeniaStorage.vulkanInfo
            + " started=" + x5.StartupManager.INSTANCE + " path=" + fenlefen.compose.Emulator.get.gamePath);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            StackTraceElement[] st = t.getStackTrace();
            String s = java.util.Arrays.toString(st);
            if (s.contains("Xanite") || s.contains("x5") || s.contains("w5") || s.contains("app.settings")) System.out.println("DBG thread " + t.getName() + " " + s);
        }
    }
}
