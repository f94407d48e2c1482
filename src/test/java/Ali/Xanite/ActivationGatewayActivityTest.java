/*
 * Robolectric tests of ActivationGatewayActivity against a LicenseServer started for each test.
 * The server's URL is put in a system property before the activity is built. The tests cover the
 * first screen without a licence, the browser start link, and the claim after returning with the
 * matching state. They also cover a refused claim, a failed connection, a mismatched state and the
 * exit button.
 */
package Ali.Xanite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.green.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import licenseserver.LicenseServer;

/** The licence gate against the licence-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ActivationGatewayActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LicenseServer server;
    private ActivityController<ActivationGatewayActivity> controller;
    private ActivationGatewayActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server and the property come first because the activity is set up right after,
        // against that URL.
        server = new LicenseServer();
        System.setProperty("xanite.license.server", server.url());
        controller = Robolectric.buildActivity(ActivationGatewayActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so the URL does not carry over into other tests in the same process.
        System.clearProperty("xanite.license.server");
        server.close();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.activation_status)).getText().toString();
    }

    /** Activate, then come back from the browser with the state it was given. */
    private void signInAndReturn() throws Exception {
        activity.findViewById(R.id.btn_activate).performClick();
        // Read before the return so the deep link carries the same state the activity expects.
        String state = activity.pendingState;
        // Takes the browser launch off the started-activity queue, so later checks for a started
        // screen see only what the claim starts.
        shadowOf(activity).getNextStartedActivity();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xaniteog://activate?state=" + state)));
        // The test waits up to 30 seconds for an empty task submitted after the claim. It then
        // idles the main looper, so results posted back to the UI are shown before the asserts.
        BackgroundExecutor.EXECUTOR.submit(() -> { }).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartsOnTheActivationScreenWithoutAValidLicence() throws Exception {
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btn_activate).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A licence file the core cannot verify opens nothing either.
        Files.write(new File(context.getFilesDir(), "license.bin").toPath(), new byte[]{1, 2, 3});
        ActivationGatewayActivity again = Robolectric.buildActivity(ActivationGatewayActivity.class).setup().get();
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        // Setting up the activity also leaves a CrashHandler as the default handler for uncaught
        // exceptions.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void activateOpensTheBrowserStartPageWithStateAndHardwareId() {
        activity.findViewById(R.id.btn_activate).performClick();
        Uri opened = shadowOf(activity).getNextStartedActivity().getData();
        // The query is stripped before comparing, so this check covers scheme, host and path, and
        // state and hwid are checked one by one below.
        assertEquals(server.url() + "/oauth/start", opened.buildUpon().clearQuery().build().toString());
        assertNotNull(activity.pendingState);
        assertEquals(activity.pendingState, opened.getQueryParameter("state"));
        assertEquals(LicenseNative.getHwid(activity), opened.getQueryParameter("hwid"));
    }

    @Test
    public void returnWithTheStateRunsTheClaimWhichTheServerRefuses() throws Exception {
        signInAndReturn();
        assertEquals("/api/activate/claim", server.lastPath);
        assertTrue(server.lastBody.contains(LicenseNative.getHwid(activity)));
        // The server's refusal reason, "not_licensed", is shown through the activation_refused
        // text, busy is cleared and no licence file is written.
        assertEquals(activity.getString(R.string.activation_refused, "not_licensed"), status());
        assertFalse(activity.busy);
        assertFalse(new File(context.getFilesDir(), "license.bin").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedConnectionShowsTheNetworkMessage() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the claim's connection fails.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        // This is set after setUp built the activity, so the test relies on the address being read
        // when the claim runs.
        System.setProperty("xanite.license.server", "http://127.0.0.1:" + closedPort);
        signInAndReturn();
        assertEquals(activity.getString(R.string.activation_error_network), status());
    }

    @Test
    public void returnWithAnotherStateMakesNoClaim() throws Exception {
        activity.findViewById(R.id.btn_activate).performClick();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xaniteog://activate?state=forged")));
        BackgroundExecutor.EXECUTOR.submit(() -> { }).get(30, TimeUnit.SECONDS);
        // A mismatched state stops before any request is made: the server saw no path at all.
        assertNull(server.lastPath);
        assertEquals(activity.getString(R.string.activation_error_generic), status());
    }

    @Test
    public void exitClosesTheApp() {
        activity.findViewById(R.id.btn_activation_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
