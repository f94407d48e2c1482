/*
 * Builds the activity named by a system property under Robolectric at a landscape 800×480 dp size,
 * after pointing the app's licence, lobby and UPnP properties at local servers started here.
 * Intent extras come from a second property as comma-separated key=value pairs, typed by their
 * text. Once the main looper has idled, it prints every visible text in the window's view tree and
 * draws the decor view into a bitmap saved as PNG. The properties are set before the activity is
 * built, so they are in place when it starts.
 */
package Ali.Xanite.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import Ali.Xanite.GameLibraryTestSupport;
import licenseserver.LicenseServer;
import standin.LobbyServer;
import standin.UpnpGateway;

import java.io.File;
import java.util.Arrays;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches one activity under Robolectric with the stand-ins,
 * prints the texts on screen and writes a PNG of it to target/start-<Activity>.png.
 * -Dstart.activity=<class> (default: the launcher, ActivationGatewayActivity),
 * -Dstart.extras=key=value,key=value (a value starting with content:// or file:// goes in as
 * that string; true/false as a boolean; digits as an int).
 * The licence, lobby, UPnP and cover servers the code names are stand-ins on 127.0.0.1 here; the
 * library starts on a sample games folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "Ali.Xanite.ActivationGatewayActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        LicenseServer license = new LicenseServer();
        System.setProperty("xanite.license.server", license.url());
        // Only activities whose simple name starts with XboxLive get the lobby, which lists one
        // game, and the UPnP gateway property; the lobby's certificate is trusted before its URL
        // is handed out.
        if (type.getSimpleName().startsWith("XboxLive")) {
            LobbyServer lobby = new LobbyServer(Arrays.asList("Sample Game"));
            lobby.trustItsCertificate();
            System.setProperty("xanite.lobby.server", lobby.url());
            System.setProperty("xanite.upnp.gateway", new UpnpGateway("203.0.113.7").ssdpAddress());
        }
        if (type.getSimpleName().equals("GameLibraryActivity")) GameLibraryTestSupport.sampleLibrary();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        String extras = System.getProperty("start.extras", "");
        // With the property unset, the split yields one empty pair, which the eq check skips; a
        // pair with no '=' or one starting with '=' is skipped too.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            // For example, start.extras=restart=true,count=12 puts a boolean true and an int 12.
            // The regex allows at most nine digits, so parseInt never overflows; a tenth digit
            // keeps the value as a string.
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d{1,9}")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
            // A key named data becomes both an extra and, parsed as a Uri, the intent's data.
            if (key.equals("data")) intent.setData(Uri.parse(value));
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted to the main looper over the next two simulated seconds, so screens that
        // fill in after setup are captured.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(root);
        // Both sizes are at least 1 because a view that was never laid out reports 0, which
        // createBitmap refuses.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-" + type.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Returning on a view that is not VISIBLE also skips its whole subtree, so children of a
        // hidden group are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
