/*
 * Tests the original Xbox's Xbox Live screen against a local lobby server that offers two games.
 * It covers the gamertag dialog and hosting a lobby for a chosen game, which then lists its
 * members as others join. setUp clears the preferences, starts the server and points the app at it
 * through a system property. tearDown leaves any lobby and stops the server, and join posts to the
 * server's join endpoint as a second player.
 */
package Ali.Xanite;

import static Ali.Xanite.XboxLiveTestSupport.enterGamertag;
import static Ali.Xanite.XboxLiveTestSupport.find;
import static Ali.Xanite.XboxLiveTestSupport.findText;
import static Ali.Xanite.XboxLiveTestSupport.latestDialog;
import static Ali.Xanite.XboxLiveTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.green.R;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.LobbyServer;

/** The original Xbox's Xbox Live screen: gamertag and a system-link lobby. */
@RunWith(RobolectricTestRunner.class)
public class XboxLiveActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LobbyServer lobby;

    @Before
    public void setUp() throws Exception {
        context.getSharedPreferences("xaniteog_prefs", 0).edit().clear().commit();
        lobby = new LobbyServer(Arrays.asList("Halo: Combat Evolved", "MechAssault"));
        lobby.trustItsCertificate();
        System.setProperty("xanite.lobby.server", lobby.url());
    }

    @After
    public void tearDown() {
        // XblManager is called statically, so its lobby is not tied to the activity. Leaving it
        // here keeps one test's lobby from carrying into the next.
        XblManager.leave();
        lobby.stop();
    }

    private XboxLiveActivity open() {
        return Robolectric.buildActivity(XboxLiveActivity.class).setup().get();
    }

    @Test
    public void theGamertagDialogSavesAGamertagAndRefusesAnEmptyOne() {
        XboxLiveActivity activity = open();
        activity.findViewById(R.id.btn_xbl_gamertag).performClick();

        // A name of only spaces counts as empty, so the toast asks for a gamertag and the dialog
        // stays open.
        enterGamertag("   ");
        assertEquals("Enter a gamertag first.", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());
        // Spaces around the name are trimmed before it is saved and shown.
        enterGamertag(" Duke ");

        assertEquals("Duke", context.getSharedPreferences("xaniteog_prefs", 0).getString("xbox_live_gamertag", null));
        assertEquals("Gamertag: Duke", ((TextView) activity.findViewById(R.id.xbl_gamertag_line)).getText().toString());
    }

    @Test
    public void aGamePickedFromTheServerOpensALobbyThatListsItsMembers() throws Exception {
        // The saved gamertag is the name the host is listed under in the lobby.
        context.getSharedPreferences("xaniteog_prefs", 0).edit().putString("xbox_live_gamertag", "Duke").commit();
        XboxLiveActivity activity = open();
        // Resetting the shadow dialogs makes the wait below see only the picker opened by Host,
        // not a dialog from earlier.
        ShadowDialog.reset();
        activity.findViewById(R.id.btn_xbl_host).performClick();
        // The game list comes from the server, so the picker appears only after a wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView games = latestDialog().getListView();
        // Position 1 is MechAssault, the second of the server's two games.
        games.performItemClick(games.getAdapter().getView(1, null, games), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.panelLobbyConfig.getVisibility());
        assertEquals("MechAssault", activity.configGameTitle.getText().toString());
        activity.findViewById(R.id.btn_xbl_create_lobby).performClick();
        // The lobby created above is expected under id 1 on the server.
        join("1", "Guest");

        ViewGroup members = activity.findViewById(R.id.xbl_lobby_members);
        // Two members are expected: the host under the saved gamertag and the guest who joined
        // through the server.
        waitFor(() -> members.getChildCount() == 2);
        assertNotNull(findText(members, "Duke"));
        assertNotNull(findText(members, "Guest"));
        // The lobby name is shown with the game title in parentheses, and here both are
        // MechAssault.
        assertEquals("MechAssault (MechAssault)", ((TextView) activity.findViewById(R.id.xbl_lobby_name)).getText().toString());
    }

    /** Another player joins the lobby on the server. */
    private void join(String lobbyId, String nickname) throws Exception {
        // Waits until the host is a member, so the guest joins a lobby that already exists.
        waitFor(() -> !lobby.members(lobbyId).isEmpty());
        HttpURLConnection connection = (HttpURLConnection) new URL(lobby.url() + "lobbies/" + lobbyId + "/join").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"nickname\":\"" + nickname + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // A 200 response confirms that the server accepted the join.
        assertEquals(200, connection.getResponseCode());
    }
}
