/*
 * Drives the settings screen's HDD tools against raw image files written to the app's files folder
 * as hdd.img, then checks the results by reading bytes straight out of the image. Each test sizes
 * an image, opens the screen through the shared support steps, taps a button and answers the
 * layout chooser, confirmation dialog or picker. It then waits on the activity's busy flags
 * (hddInitRunning, changingSaveHdd, importingDashboard) until the worker thread has posted back.
 * Dashboard imports come from a zip built on the fly or from a shared-storage folder, and the
 * tests also check that the cache's dashboard-import- scratch folders are gone afterwards.
 */
package Ali.Xanite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import Ali.Xanite.green.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** HDD tools and the dashboard import, on raw HDD images made here. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHddTest extends SettingsTestSupport {
    /**
     * Image size the layouts are measured against: the tests make images at, just under and above
     * this size to decide which layouts the screen offers. F shares the value and is checked as
     * the start of the third partition.
     */
    static final long RETAIL = 0x1DD156000L;
    /**
     * Start of the system partition; systemRoot and the cancel test read from this offset.
     */
    static final long C = 0x8CA80000L;
    static final long F = RETAIL;

    /**
     * Creates or reuses files/hdd.img and sets its length, truncating or extending it, so each
     * test starts from an image of exactly size bytes. This is also the path the save-HDD test
     * expects the installed image to land on.
     */
    File image(long size) throws Exception {
        File image = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "hdd.img");
        try (RandomAccessFile file = new RandomAccessFile(image, "rw")) {
            file.setLength(size);
        }
        return image;
    }

    /**
     * readFully throws EOFException if the image ends before length bytes, so a too-short image
     * fails the test instead of returning partial data.
     */
    static byte[] read(File image, long offset, int length) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(image, "r")) {
            byte[] bytes = new byte[length];
            file.seek(offset);
            file.readFully(bytes);
            return bytes;
        }
    }

    /** Names in the root folder of the image's system partition (a 16-bit-FAT FATX volume). */
    static List<String> systemRoot(File image) throws Exception {
        // The root folder is read as 16384 bytes starting 4096 + 65536 bytes past the start of
        // partition C.
        byte[] root = read(image, C + 4096 + 65536, 16384);
        List<String> names = new ArrayList<>();
        // Entries are 64 bytes apart; byte 0 holds the name length and the name starts at byte 2.
        // A zero or 0xFF first byte ends the walk. For example, an entry whose byte 0 is 11
        // followed by "default.xbe" at byte 2 yields "default.xbe".
        for (int at = 0; at < root.length && root[at] != 0 && root[at] != (byte) 0xFF; at += 64) {
            names.add(new String(root, at + 2, root[at], StandardCharsets.US_ASCII));
        }
        return names;
    }

    /**
     * Checks the chooser's title so a wrong dialog fails here, then clicks the entry whose text
     * equals label.
     */
    void pickLayout(String label) {
        tap(R.id.btn_initialize_retail_hdd);
        assertEquals(activity.getString(R.string.settings_hdd_layout_pick_title), dialogTitle());
        choose(label);
    }

    @Test
    public void initialisingRunsTheFormatterWithTheChosenLayoutAndTheButtonWorksAgain() throws Exception {
        // 64 MiB beyond RETAIL leaves room for a partition at F, so the retail F layout can be
        // picked and formatted.
        File image = image(RETAIL + 64L * 1024 * 1024);
        open();
        pickLayout(activity.getString(R.string.settings_hdd_layout_retail_f));
        assertEquals(activity.getString(R.string.settings_hdd_init_title), dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        // The format runs off the main thread; waitFor keeps idling the looper until the activity
        // clears its running flag.
        waitFor(() -> !activity.hddInitRunning);

        assertEquals(activity.getString(R.string.settings_hdd_init_success), ShadowToast.getTextOfLatestToast());
        // The header at offset 0 plus a FATX signature at each of the three partition starts show
        // that the formatter wrote the chosen layout.
        assertEquals("****PARTINFO****", new String(read(image, 0, 16), StandardCharsets.US_ASCII));
        for (long partition : new long[]{C, 0xABE80000L, F}) {
            assertEquals("FATX", new String(read(image, partition, 4), StandardCharsets.US_ASCII));
        }
        // The button is enabled again and a second pick reaches the confirmation dialog, so the
        // finished run left no busy state behind.
        assertTrue(activity.findViewById(R.id.btn_initialize_retail_hdd).isEnabled());
        pickLayout(activity.getString(R.string.settings_hdd_layout_retail));
        assertEquals(activity.getString(R.string.settings_hdd_init_title), dialogTitle());
    }

    @Test
    public void aLayoutTheImageCantTakeShowsItsReason() throws Exception {
        // An image of exactly RETAIL bytes has no room past the retail partitions. The F and G
        // layout is therefore listed through the unavailable format with its state, and picking it
        // explains the reason instead of formatting.
        image(RETAIL);
        open();
        String label = activity.getString(R.string.settings_hdd_layout_unavailable_format,
            activity.getString(R.string.settings_hdd_layout_retail_f_g), activity.getString(R.string.settings_hdd_state_no_extended_space));
        pickLayout(label);
        assertEquals(activity.getString(R.string.settings_hdd_layout_unavailable_title), dialogTitle());
        assertEquals(activity.getString(R.string.settings_hdd_reason_no_extended_space), dialogMessage());
    }

    @Test
    public void anImageSmallerThanRetailOffersNoLayout() throws Exception {
        // 512 bytes short of RETAIL means no layout fits, so the tap must open no new dialog and
        // only update the status line.
        image(RETAIL - 512);
        open();
        Dialog before = ShadowDialog.getLatestDialog();
        tap(R.id.btn_initialize_retail_hdd);
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.settings_hdd_status_too_small), text(R.id.tv_hdd_tools_status));
    }

    @Test
    public void changingTheSaveHddCopiesThePickedImageIntoPlace() throws Exception {
        image(RETAIL);
        // A stale content URI is seeded so the test can check it is dropped once the copy lands.
        prefs.edit().putString("hddUri", "content://old").commit();
        open();
        File picked = new File(activity.getCacheDir(), "picked/other.img");
        picked.getParentFile().mkdirs();
        java.nio.file.Files.write(picked.toPath(), new byte[]{1, 2, 3});
        tap(R.id.btn_change_save_hdd);
        // Answering the picker leads to a confirmation, and the copy runs only after the positive
        // button.
        answerPicker(new Intent().setData(Uri.fromFile(picked)));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !activity.changingSaveHdd);
        assertEquals(activity.getString(R.string.settings_change_save_hdd_success), ShadowToast.getTextOfLatestToast());
        File installed = new File(activity.getFilesDir(), "hdd.img");
        // The three bytes written to the picked file show that the copy replaced the blank image.
        assertEquals(3, installed.length());
        assertEquals(installed.getAbsolutePath(), prefs.getString("hddPath", null));
        assertFalse(prefs.contains("hddUri"));
    }

    /**
     * Builds picked/dash.zip in the cache; each entry's content is its own path, so only the entry
     * names matter to the import.
     */
    File dashboardZip(String... entries) throws Exception {
        File zip = new File(activity.getCacheDir(), "picked/dash.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip;
    }

    void importZip(File zip) throws Exception {
        importFrom(R.string.settings_dashboard_import_source_zip, new Intent().setData(Uri.fromFile(zip)));
    }

    /** Picks a dashboard; returns once the worker has answered with a plan or a failure. */
    void importFrom(int source, Intent picked) throws Exception {
        tap(R.id.btn_import_dashboard);
        // The chooser is remembered so the wait below can tell when a new dialog, the plan,
        // replaces it.
        Dialog chooser = ShadowDialog.getLatestDialog();
        choose(activity.getString(source));
        answerPicker(picked);
        // Ends either when a new dialog appears or when importingDashboard drops, as it does when
        // the worker fails and shows a toast instead of a plan.
        waitFor(() -> ShadowDialog.getLatestDialog() != chooser || !activity.importingDashboard);
    }

    File[] scratchFolders() {
        // listFiles returns null when the folder can't be listed; the empty array keeps the length
        // checks working.
        File[] found = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("dashboard-import-"));
        return found == null ? new File[0] : found;
    }

    File formattedImage() throws Exception {
        File image = image(RETAIL);
        // Formats through the native bridge directly, with 0 as its second argument, so the import
        // tests start from an initialised image without driving the dialogs.
        XboxHddFormatter$NativeBridge.INSTANCE.nativeInitializeHdd(image.getAbsolutePath(), 0);
        return image;
    }

    @Test
    public void aDashboardZipImportsOntoTheImageAndOnlyTheScratchFolderGoes() throws Exception {
        File image = formattedImage();
        open();
        // The dashboard ships only default.xbe, so the plan must mention the alias, and the root
        // later gains an xboxdash.xbe next to it.
        importZip(dashboardZip("MyDash/default.xbe", "MyDash/skins/a.txt"));
        assertTrue(dialogMessage().contains(activity.getString(R.string.settings_dashboard_alias_note, "default.xbe")));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !activity.importingDashboard);

        assertEquals(activity.getString(R.string.settings_dashboard_import_success_with_alias, image.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        // The import writes inside the image without growing it.
        assertEquals(RETAIL, image.length());
        // The MyDash/ prefix is dropped, so its contents land directly in the system root.
        assertEquals(Arrays.asList("default.xbe", "skins", "xboxdash.xbe"), systemRoot(image));
        // The worker's scratch folder is removed after the write.
        assertEquals(0, scratchFolders().length);
        assertTrue(activity.btnImportDashboard.isEnabled());
    }

    @Test
    public void aDashboardFolderImportsOntoTheImage() throws Exception {
        File image = formattedImage();
        // The folder lives on shared storage and is picked as a document tree through the provider
        // registered by sharedFolder.
        File folder = sharedFolder("Dashboards/Retail");
        new File(folder, "media").mkdirs();
        // The folder already holds xboxdash.xbe, so no alias is needed and the plain success
        // message is expected.
        java.nio.file.Files.write(new File(folder, "xboxdash.xbe").toPath(), new byte[40000]);
        java.nio.file.Files.write(new File(folder, "media/font.xtf").toPath(), new byte[3]);
        open();
        importFrom(R.string.settings_dashboard_import_source_folder, tree(folder));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !activity.importingDashboard);
        assertEquals(activity.getString(R.string.settings_dashboard_import_success, image.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("media", "xboxdash.xbe"), systemRoot(image));
        // The source folder must survive the import; only the scratch copy is deleted.
        assertTrue(folder.isDirectory());
        assertEquals(0, scratchFolders().length);
    }

    @Test
    public void cancellingThePlanLeavesEverythingAsItWas() throws Exception {
        File image = formattedImage();
        // Snapshot of partition C from its start through the end of the root folder that
        // systemRoot reads.
        byte[] before = read(image, C, 4096 + 65536 + 16384);
        open();
        importZip(dashboardZip("dash/xboxdash.xbe"));
        // While the plan is showing, the extracted zip sits in exactly one scratch folder waiting
        // for the answer.
        assertEquals(1, scratchFolders().length);
        // Declining must delete that folder and clear the busy state without touching the image.
        press(DialogInterface.BUTTON_NEGATIVE);

        assertArrayEquals(before, read(image, C, before.length));
        assertEquals(0, scratchFolders().length);
        assertFalse(activity.importingDashboard);
        assertTrue(activity.btnImportDashboard.isEnabled());
    }

    @Test
    public void aZipWithNoDashboardReportsSo() throws Exception {
        formattedImage();
        open();
        // With no dashboard in the zip, the worker reports the empty-import failure as a toast,
        // then cleans up and re-enables the button.
        importZip(dashboardZip("docs/readme.txt"));
        assertEquals(activity.getString(R.string.settings_dashboard_import_failed, activity.getString(R.string.settings_dashboard_import_empty)),
            ShadowToast.getTextOfLatestToast());
        assertEquals(0, scratchFolders().length);
        assertTrue(activity.btnImportDashboard.isEnabled());
    }
}
