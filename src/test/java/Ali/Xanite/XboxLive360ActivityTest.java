/*
 * Tests the Xbox 360 Xbox Live screen against a local UPnP gateway and a lobby server started for
 * every test. It covers entering and validating a gamertag, showing a signed-in profile, and the
 * network check that reports the gateway's port mapping and whether the lobby server can be
 * reached. setUp wipes the base directory and preferences, starts both servers and points the app
 * at them through system properties; tearDown stops them. The last test checks GamertagValidator's
 * rules directly.
 */
package Ali.Xanite;

import static Ali.Xanite.XboxLiveTestSupport.enterGamertag;
import static Ali.Xanite.XboxLiveTestSupport.find;
import static Ali.Xanite.XboxLiveTestSupport.findText;
import static Ali.Xanite.XboxLiveTestSupport.latestDialog;
import static Ali.Xanite.XboxLiveTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.green.R;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.paths.AppPaths;
import app.settings.ConfigManager;
import app.settings.SettingsDatabase;
import kotlin.io.FilesKt;
import standin.LobbyServer;
import standin.UpnpGateway;
import app.paths.AppEnvironment;

/** The Xbox 360 Xbox Live screen: gamertag, signed-in profile and the network check. */
@RunWith(RobolectricTestRunner.class)
public class XboxLive360ActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private UpnpGateway gateway;
    private LobbyServer lobby;

    @Before
    public void setUp() throws Exception {
        AppEnvironment.init(context);
        FilesKt.deleteRecursively(AppPaths.getBaseDir());
        context.getSharedPreferences("xaniteog_prefs", 0).edit().clear().commit();
        // The gateway answers with this external address, which the check accepts. The 192.168
        // address set later is reported as not routable.
        gateway = new UpnpGateway("203.0.113.7");
        lobby = new LobbyServer(Collections.emptyList());
        lobby.trustItsCertificate();
        // The system properties send the app's gateway discovery and lobby requests to the local
        // servers. They are set before any activity is built.
        System.setProperty("xanite.upnp.gateway", gateway.ssdpAddress());
        System.setProperty("xanite.lobby.server", lobby.url());
    }

    @After
    public void tearDown() {
        gateway.stop();
        lobby.stop();
    }

    private XboxLive360Activity open() {
        return Robolectric.buildActivity(XboxLive360Activity.class).setup().get();
    }

    private static String netCheck(XboxLive360Activity activity) {
        View button = activity.findViewById(R.id.btn_xbl360_netcheck);
        button.performClick();
        // The button is disabled while the check runs and enabled again when it ends, so waiting
        // for isEnabled waits for the result text.
        waitFor(button::isEnabled);
        return ((TextView) activity.findViewById(R.id.xbl360_netcheck_result)).getText().toString();
    }

    @Test
    public void settingAGamertagSavesAValidOneAndShowsItInStepOne() {
        XboxLive360Activity activity = open();
        View steps = activity.findViewById(R.id.xbl360_steps);
        // The first button under the steps panel opens the gamertag dialog.
        find(steps, MaterialButton.class).performClick();

        // Underscores fail validation, so a toast appears and the dialog stays open for another
        // try.
        enterGamertag("no_under_scores");
        assertEquals("That gamertag is not valid.", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());
        // Spaces around the name are trimmed before it is validated and saved.
        enterGamertag(" Master Chief ");

        assertEquals("Master Chief", context.getSharedPreferences("xaniteog_prefs", 0).getString("x360_gamertag", null));
        assertFalse(latestDialog().isShowing());
        assertNotNull(findText(activity.findViewById(R.id.xbl360_steps), "Gamertag: Master Chief"));
    }

    @Test
    public void signingInWritesTheProfileSlotAndTheStepsShowDone() {
        // Signing a XUID into slot 0 writes it to the main config's Profiles section. The screen
        // reads it from there and shows the done panel in place of the setup panel.
        ProfileSigner.signProfileIntoSlot0("E00001A2B3C4D5E6", context);

        SettingsDatabase main = new ConfigManager(context).loadConfigFromString();
        assertEquals("E00001A2B3C4D5E6", main.getString("Profiles", "logged_profile_slot_0_xuid"));
        XboxLive360Activity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xbl360_done_panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.xbl360_setup_panel).getVisibility());
        assertEquals("Gamertag: Xenra", ((TextView) activity.findViewById(R.id.xbl360_gamertag_line)).getText().toString());
    }

    @Test
    public void theNetworkCheckReportsTheGatewayMappingAndTheLobbyServer() {
        String result = netCheck(open());

        // A full success reports the gateway's external address and an ok from the lobby.
        assertEquals("UPnP ready, external address 203.0.113.7\n\nLobby server: ok", result);
        // One mapping was added and none remain, so the check removes its mapping once it has
        // confirmed it.
        assertEquals(1, gateway.addedMappings);
        assertTrue(gateway.mappings.isEmpty());
    }

    @Test
    public void theNetworkCheckReportsEachFailure() {
        XboxLive360Activity activity = open();
        // The failures are set up one after another on the same screen: first the lobby is stopped
        // and mappings are refused, then the external address is changed, then the gateway is
        // stopped. Each later step fails earlier in the check.
        lobby.stop();
        gateway.allowMappings = false;
        assertEquals("UPnP router found, but it refused the port mapping.\n\nLobby server: unreachable", netCheck(activity));

        gateway.externalAddress = "192.168.1.20";
        assertTrue(netCheck(activity).startsWith("UPnP router found, but its external address is not routable."));
        gateway.stop();
        assertTrue(netCheck(activity).startsWith("No UPnP router answered."));
    }

    @Test
    public void gamertagRules() {
        // From the cases below: a single letter passes, while an empty name, a leading digit, a
        // double space or a trailing space fails. Master Chief 17 has 15 characters and passes,
        // but SixteenLetters16 has 16 and fails.
        assertTrue(GamertagValidator.isValid("A"));
        assertTrue(GamertagValidator.isValid("Master Chief 17"));
        assertFalse(GamertagValidator.isValid(""));
        assertFalse(GamertagValidator.isValid("1Chief"));
        assertFalse(GamertagValidator.isValid("Master  Chief"));
        assertFalse(GamertagValidator.isValid("Chief "));
        assertFalse(GamertagValidator.isValid("SixteenLetters16"));
    }
}
