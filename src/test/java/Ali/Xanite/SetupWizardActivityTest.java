/*
 * Runs the first-run setup wizard through its real views under Robolectric and checks what each
 * action stores in the xaniteog_prefs preferences and shows on screen. setUp gives each test a
 * fresh wizard, and tests move between pages with the pager or the continue and back buttons.
 * System pickers are answered by replying to the activity's last started-for-result request. Work
 * the wizard hands to a thread, such as installing a GPU driver zip, is awaited by idling the main
 * looper in a loop. The finish step is followed with simulated time so its fade-out and hand-over
 * to the dashboard complete.
 */
package Ali.Xanite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.green.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButtonToggleGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The first-run setup wizard, driven through its real views. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardActivityTest {
    /**
     * Driver zips are written here and deleted after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Kept so tearDown can restore the default locale after the language tests.
     */
    private final Locale startLocale = Locale.getDefault();
    private SharedPreferences prefs;
    private ActivityController<SetupWizardActivity> controller;
    private SetupWizardActivity activity;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("xaniteog_prefs", 0);
        // Reset before the wizard starts so the finish test can show that the wizard set a
        // snapshot itself.
        FileUtils.snapshot = null;
        // setup() brings the wizard to resumed, and idle runs what it posted during start-up.
        controller = Robolectric.buildActivity(SetupWizardActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        Locale.setDefault(startLocale);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showPage(int page) {
        // false skips the page animation, so the page is current at once.
        activity.pager.setCurrentItem(page, false);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a pick button and answers the system picker it opened with uri; returns its intent. */
    private Intent pick(int buttonId, Uri uri) {
        // A null uri is answered as RESULT_CANCELED with no data; any other uri as RESULT_OK with
        // the uri as data.
        activity.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker opened", request);
        shadowOf(activity).receiveResult(request.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(uri));
        idle();
        // Returned so tests can check the action and MIME types the picker was opened with.
        return request.intent;
    }

    @Test
    public void continueWalksThePagesAndFinishOpensTheDashboard() {
        View next = activity.findViewById(R.id.btn_continue);
        // Four continue taps walk pages 1 to 4; on page 4 the button turns into the finish button.
        for (int page = 1; page <= 4; page++) {
            next.performClick();
            idle();
            assertEquals(page, activity.pager.getCurrentItem());
        }
        assertEquals(activity.getString(R.string.setup_finish), text(R.id.btn_continue));
        // Finishing saves setup_complete and disables the button at once, before the cards have
        // faded.
        next.performClick();
        assertTrue(prefs.getBoolean("setup_complete", false));
        assertFalse(next.isEnabled());
        // The cards fade out over 300 ms; the last one to end hands over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(XboxDashboardActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNotNull("the dashboard fades in from the wizard's snapshot", FileUtils.snapshot);
    }

    @Test
    public void backStaysOnTheFirstPageAndReturnsFromLaterOnes() {
        // On page 0, back leaves the pager where it is.
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(0, activity.pager.getCurrentItem());
        activity.findViewById(R.id.btn_continue).performClick();
        idle();
        // Back shows from page 1 on and returns to page 0 without marking setup complete.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_back).getVisibility());
        activity.findViewById(R.id.btn_back).performClick();
        idle();
        assertEquals(0, activity.pager.getCurrentItem());
        assertFalse(prefs.getBoolean("setup_complete", false));
    }

    private ViewGroup openLanguagePicker() {
        activity.findViewById(R.id.btn_language).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.language_list);
    }

    @Test
    public void languagePickerSavesTheLocaleAndRecreates() {
        ViewGroup list = openLanguagePicker();
        // One row per supported locale, in the same order as the list.
        assertEquals(LocaleManager.SUPPORTED_LOCALES.size(), list.getChildCount());
        // pt-rBR shows the badge "PT"; the saved default "en" carries the check mark.
        assertEquals("PT", ((TextView) list.getChildAt(5).findViewById(R.id.language_badge)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.language_check).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(6).findViewById(R.id.language_check).getVisibility());
        // Row 6 saves "de" and recreates the wizard, so controller.get() then returns a new
        // instance.
        list.getChildAt(6).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("de", prefs.getString("app_locale", null));
        assertNotSame("the wizard is recreated in the new language", activity, controller.get());
    }

    @Test
    public void pickingTheCurrentLanguageOnlyClosesThePicker() {
        ViewGroup list = openLanguagePicker();
        // Row 0 is the language already in use, so nothing is saved and the same instance stays.
        list.getChildAt(0).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(prefs.getString("app_locale", null));
        assertSame(activity, controller.get());
    }

    @Test
    public void orientationChoiceIsSavedAppliedAndShownAgain() {
        // Each toggle saves its value and applies the requested orientation right away.
        activity.findViewById(R.id.btn_orientation_horizontal).performClick();
        assertEquals("landscape", prefs.getString("setting_ui_orientation", null));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.btn_orientation_vertical).performClick();
        assertEquals("portrait", prefs.getString("setting_ui_orientation", null));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // A second wizard built over the same preferences must show the saved choice as checked.
        SetupWizardActivity again = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        MaterialButtonToggleGroup toggle = again.findViewById(R.id.orientation_toggle);
        assertEquals(R.id.btn_orientation_vertical, toggle.getCheckedButtonId());
    }

    @Test
    public void eachSystemFileIsStoredForItsSlot() {
        // The three arrays run in parallel: button, slot and file name for each system file.
        int[] buttons = {R.id.btn_pick_mcpx, R.id.btn_pick_flash, R.id.btn_pick_hdd};
        StorageSlot[] slots = {StorageSlot.MCPX, StorageSlot.FLASH, StorageSlot.HDD};
        String[] names = {"mcpx_1.0.bin", "Complex_4627.bin", "xbox_hdd.qcow2"};
        for (int i = 0; i < slots.length; i++) {
            // Each slot's warning is visible before its pick and gone after it.
            assertEquals(View.VISIBLE, activity.findViewById(slots[i].warningTextId).getVisibility());
            // A document URI from the external storage provider; the path text shows its decoded
            // document id, so primary%3Amcpx_1.0.bin shows as primary:mcpx_1.0.bin.
            Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3A" + names[i]);
            Intent request = pick(buttons[i], uri);
            // System files are picked as single documents, while the games folders below are
            // picked as trees.
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
            assertEquals(uri.toString(), prefs.getString(slots[i].uriKey, null));
            assertEquals("primary:" + names[i], text(slots[i].pathTextId));
            assertEquals(activity.getString(R.string.setup_card_status_set), text(slots[i].statusId));
            assertEquals(View.GONE, activity.findViewById(slots[i].warningTextId).getVisibility());
        }
    }

    @Test
    public void aCancelledPickLeavesTheSlotEmpty() {
        // A null uri cancels the picker, so no preference, status or warning may change.
        pick(R.id.btn_pick_flash, null);
        assertNull(prefs.getString("flashUri", null));
        assertEquals(activity.getString(R.string.setup_card_status_unset), text(R.id.setup_status_flash));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash_warning_text).getVisibility());
    }

    @Test
    public void gamesFoldersArePersistedAndNamed() {
        // The games folder button is on page 1 and the X360 one on page 2, so each page is shown
        // before its pick.
        showPage(1);
        Uri games = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AGames");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick(R.id.btn_pick_games_folder, games).getAction());
        assertEquals(games.toString(), prefs.getString("gamesFolderUri", null));
        assertEquals("primary:Games", text(R.id.disc_path_text));
        assertEquals(activity.getString(R.string.setup_card_status_set), text(R.id.setup_status_disc));

        showPage(2);
        Uri x360 = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AX360");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick(R.id.btn_pick_x360_folder, x360).getAction());
        assertEquals(x360.toString(), prefs.getString("games360FolderUri", null));
        assertEquals("primary:X360", text(R.id.x360_path_text));
        assertEquals(activity.getString(R.string.setup_card_status_set), text(R.id.setup_status_x360));
    }

    /**
     * meta.json names the driver and its library file; passing false for withLibrary leaves that
     * file out of the zip, which the test expects to fail.
     */
    private File driverZip(String name, boolean withLibrary) throws Exception {
        File zip = temp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("meta.json"));
            out.write("{\"name\":\"Turnip\",\"libraryName\":\"libvulkan_freedreno.so\"}".getBytes(StandardCharsets.UTF_8));
            if (withLibrary) {
                out.putNextEntry(new ZipEntry("libvulkan_freedreno.so"));
                // Only the four-byte ELF magic, so the library entry exists without being a full
                // library.
                out.write(new byte[]{0x7f, 'E', 'L', 'F'});
            }
        }
        return zip;
    }

    /** Runs the main looper until the install thread has reported back (or 5 s pass). */
    private void awaitDriverResult(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The same 5-second poll as waitFor but with no assert, since the caller checks the
        // outcome itself.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void aValidDriverZipInstallsAndAnInvalidOneShowsTheFailureToast() throws Exception {
        showPage(3);
        // Before any install, the text names the system driver.
        assertEquals(activity.getString(R.string.setup_gpu_driver_system), text(R.id.gpu_driver_text));
        Intent request = pick(R.id.btn_pick_gpu_driver, Uri.fromFile(driverZip("turnip.zip", true)));
        // The picker is limited to zip files through EXTRA_MIME_TYPES.
        assertEquals("application/zip", request.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        // The install runs off the main thread; when it is done the text changes to the name from
        // meta.json.
        awaitDriverResult(() -> text(R.id.gpu_driver_text).equals("Turnip"));
        assertEquals("Turnip", text(R.id.gpu_driver_text));
        // The library is extracted into files/gpu_driver and the picked URI is saved.
        assertTrue(new File(activity.getFilesDir(), "gpu_driver/libvulkan_freedreno.so").isFile());
        assertNotNull(prefs.getString("gpuDriverUri", null));
        // No toast on success, so the later count check only sees the failure's toast.
        assertEquals(0, ShadowToast.shownToastCount());

        pick(R.id.btn_pick_gpu_driver, Uri.fromFile(driverZip("broken.zip", false)));
        // The broken zip's failure is reported only by a toast.
        awaitDriverResult(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.settings_gpu_driver_install_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("the installed driver stays", "Turnip", text(R.id.gpu_driver_text));
    }

    @Test
    public void privacyLinkOpensThePolicyScreen() {
        showPage(4);
        // The link starts the policy screen; building that screen from the started intent and
        // tapping close must finish it.
        activity.findViewById(R.id.btn_privacy_policy).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
        policy.findViewById(R.id.btn_privacy_close).performClick();
        assertTrue(policy.isFinishing());
    }
}
