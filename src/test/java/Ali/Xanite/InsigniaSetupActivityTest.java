/*
 * Robolectric tests of InsigniaSetupActivity's step cards and its continue and clear buttons. Each
 * test starts from cleared xaniteog_prefs and with no file at MainActivity.eepromFile, writes
 * whatever EEPROM image the case needs, and opens the activity. It then clicks a button found by
 * its text inside one step card and checks the EEPROM bytes, the stored preferences, the status
 * line and any intent the activity started. Step 0 sets up the network, 1 picks or launches the
 * assistant disc, 2 records the sign-up and 3 boots the dashboard.
 */
package Ali.Xanite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.green.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The Insignia setup steps on a console EEPROM image the test makes. */
@RunWith(RobolectricTestRunner.class)
public class InsigniaSetupActivityTest {
    /**
     * A fresh directory for each test, removed afterwards; it holds the disc file the
     * assistant-pick test hands back.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private File eeprom;

    @Before
    public void setUp() {
        prefs = context.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE);
        // commit clears synchronously, so no setting from an earlier test reaches the activity.
        prefs.edit().clear().commit();
        eeprom = MainActivity.eepromFile(context);
        // Without an EEPROM file, a test sees the no-image path unless it writes one; delete
        // returns false when nothing is there, which is ignored.
        eeprom.delete();
    }

    /** A blank EEPROM with valid checksums and the DNS at 0.0.0.0. */
    private static byte[] blankEeprom() {
        // All 256 bytes start at zero. The checksum of the region from 52 is stored at 48, and the
        // one from 100 at 96, so the DNS bytes at 172 read as four zeros.
        byte[] image = new byte[256];
        XboxHelpers.putInt(image, 48, XboxHelpers.checksum(image, 52, 44));
        XboxHelpers.putInt(image, 96, XboxHelpers.checksum(image, 100, 92));
        return image;
    }

    private InsigniaSetupActivity open() {
        // setup() drives the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(InsigniaSetupActivity.class, new Intent(context, InsigniaSetupActivity.class)).setup().get();
    }

    /** Clicks the button of step `index` whose text is `label`. */
    private static void clickStep(InsigniaSetupActivity activity, int index, String label) {
        // Cards are direct children of insignia_steps, and their buttons are direct TextView
        // children matched by exact text. The first match is clicked, and an AssertionError is
        // thrown if none matches.
        ViewGroup card = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.insignia_steps)).getChildAt(index);
        for (int i = 0; i < card.getChildCount(); i++) {
            View child = card.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(label)) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in step " + index);
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.insignia_status)).getText().toString();
    }

    @Test
    public void stepOneTurnsTheNetworkOnAndWritesTheDnsWithAValidChecksum() throws Exception {
        // The image is written before the activity opens, so it is already on disk when the step
        // runs.
        Files.write(eeprom.toPath(), blankEeprom());
        InsigniaSetupActivity activity = open();
        clickStep(activity, 0, "Set up network");

        byte[] image = Files.readAllBytes(eeprom.toPath());
        assertTrue(prefs.getBoolean("setting_network_enable", false));
        // Bytes 172 to 175 must now equal serverAddressBytes, and the rewritten image must still
        // pass XboxHelpers.verifyImage.
        assertArrayEquals(IpAddressUtils.serverAddressBytes, Arrays.copyOfRange(image, 172, 176));
        XboxHelpers.verifyImage(eeprom, image);
        assertEquals(activity.getString(R.string.insignia_step1_result), status(activity));
        assertEquals("Console DNS: 203.0.113.10", ((TextView) activity.findViewById(R.id.insignia_dns)).getText().toString());
        // The step's done flag in the activity's steps list turns true once the write succeeds.
        assertTrue(activity.steps.get(0).done);
    }

    @Test
    public void stepOneRefusesABadImageAndSaysWhenThereIsNone() throws Exception {
        InsigniaSetupActivity activity = open();
        // With no EEPROM file at all, continue still turns the network setting on and reports only
        // partial preparation.
        activity.findViewById(R.id.insignia_continue).performClick();
        assertEquals(activity.getString(R.string.insignia_prepare_partial), status(activity));
        assertTrue(prefs.getBoolean("setting_network_enable", false));

        byte[] damaged = blankEeprom();
        // Byte 100 lies in the region covered by the checksum at 96, so the stored checksum no
        // longer matches. The refusal must leave the file byte-for-byte as written.
        damaged[100] = 7;
        Files.write(eeprom.toPath(), damaged);
        clickStep(activity, 0, "Set up network");
        assertTrue(status(activity), status(activity).startsWith("The DNS could not be written: eeprom.bin is damaged"));
        assertArrayEquals(damaged, Files.readAllBytes(eeprom.toPath()));

        // A 100-byte file, shorter than the 256 bytes of an image, is rejected with a message that
        // quotes its size.
        Files.write(eeprom.toPath(), new byte[100]);
        clickStep(activity, 0, "Set up network");
        assertTrue(status(activity), status(activity).contains("not a console EEPROM image (100 bytes"));
    }

    @Test
    public void theAssistantPickIsStoredAndThenLaunchedInTheEmulator() throws Exception {
        File disc = temp.newFile("insignia-setup.iso");
        InsigniaSetupActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        clickStep(activity, 1, "Choose the assistant's disc image");
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The shadow delivers the result to the activity as if the ACTION_OPEN_DOCUMENT picker had
        // returned OK with this URI.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(disc)));

        // The pick is kept as a string under insigniaSetupUri and marks step 1 done.
        assertEquals(Uri.fromFile(disc).toString(), prefs.getString("insigniaSetupUri", null));
        assertTrue(activity.steps.get(1).done);
        clickStep(activity, 1, "Launch the setup assistant");
        // Launching passes that URI as EXTRA_DVD_URI with the launch source
        // insignia-setup-assistant, then finishes the setup screen.
        Intent started = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(disc).toString(), started.getStringExtra(MainActivity.EXTRA_DVD_URI));
        assertEquals("insignia-setup-assistant", started.getStringExtra(MainActivity.EXTRA_LAUNCH_SOURCE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheAssistantItsDownloadPageOpens() {
        // Prefs were cleared, so there is no insigniaSetupUri and the launch button opens the
        // download page from the string resource.
        InsigniaSetupActivity activity = open();
        clickStep(activity, 1, "Launch the setup assistant");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(activity.getString(R.string.insignia_url_setup_download), started.getDataString());
    }

    @Test
    public void bootDashboardStartsTheEmulatorWithNoDisc() {
        // Last-game keys are seeded so the test can check that booting the dashboard removes them.
        prefs.edit().putString("dvdUri", "file:///games/halo.iso").putString("dvdPath", "/games/halo.iso").commit();
        InsigniaSetupActivity activity = open();
        clickStep(activity, 3, "Boot the dashboard");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNull(started.getStringExtra(MainActivity.EXTRA_DVD_URI));
        assertNull(prefs.getString("dvdUri", null));
        assertNull(prefs.getString("dvdPath", null));
        // resolveLaunchTarget, given the started intent and the emptied prefs, must choose the
        // dashboard source.
        assertEquals("dashboard", MainActivity.resolveLaunchTarget(started, prefs).source);
    }

    @Test
    public void signingUpMarksTheStepDoneAndClearingStartsOver() {
        InsigniaSetupActivity activity = open();
        clickStep(activity, 2, "I have signed up");
        assertTrue(prefs.getBoolean("insignia_signed_up", false));
        assertTrue(activity.steps.get(2).done);
        // A done sign-up step keeps its title and text, without buttons.
        assertEquals(2, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.insignia_steps)).getChildAt(2)).getChildCount());

        // Clearing asks for confirmation first; only the positive button clears.
        activity.findViewById(R.id.insignia_clear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so work posted by the dialog click runs before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // The sign-up key must be removed entirely, not just set to false, which contains checks.
        assertFalse(prefs.contains("insignia_signed_up"));
        assertFalse(activity.steps.get(2).done);
        assertEquals(activity.getString(R.string.insignia_cleared), status(activity));
    }
}
