/*
 * Tests importing emulator files from a zip or from loose files, exporting them to a picked
 * folder, and installing and resetting a GPU driver package. Source files are made under a
 * "picked" folder in the cache, and the picker's result is supplied as an Intent: a data URI,
 * ClipData for several files, or a folder tree. Import, export and install finish after the tap
 * returns, so tests wait on the importing or exporting flag or on a visible result before checking
 * toasts, files and preferences.
 */
package Ali.Xanite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Ali.Xanite.green.R;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Emulator files import and export, and the GPU driver. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFilesTest extends SettingsTestSupport {

    /**
     * A zero-filled file of the given size. Only the size and name are set.
     */
    File file(String name, int size) throws Exception {
        File file = new File(activity.getCacheDir(), "picked/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * entries and contents are parallel arrays, and each entry gets the bytes at the same index.
     */
    File zip(String name, String[] entries, byte[][] contents) throws Exception {
        File zip = new File(activity.getCacheDir(), "picked/" + name);
        zip.getParentFile().mkdirs();
        // Closing the stream in try-with-resources finishes the zip before the screen opens it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i++) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(contents[i]);
            }
        }
        return zip;
    }

    /** Import: confirm, then the zip or files source in the chooser. */
    void importFrom(String source, Intent picked) {
        // Import asks for confirmation first and then which kind of source to use, chosen by its
        // label.
        tap(R.id.btn_import_emulator_files);
        press(DialogInterface.BUTTON_POSITIVE);
        choose(source);
        answerPicker(picked);
    }

    @Test
    public void importingAZipAndLooseFilesPutsThemWhereTheEmulatorReadsThem() throws Exception {
        open();
        // Two of the three entries are recognised and copied as mcpx.bin and flash.bin. The readme
        // is skipped, so the success count is 2.
        File zip = zip("bios.zip", new String[]{"roms/mcpx_1.0.bin", "roms/Complex_4627.bin", "readme.txt"},
            new byte[][]{new byte[512], new byte[256 * 1024], "hi".getBytes(StandardCharsets.UTF_8)});
        importFrom(activity.getString(R.string.settings_import_emulator_files_source_zip), new Intent().setData(Uri.fromFile(zip)));
        waitFor(() -> !activity.importing);
        assertEquals(activity.getString(R.string.settings_import_emulator_files_success, 2, "mcpx.bin, flash.bin"), ShadowToast.getTextOfLatestToast());
        assertEquals(512, new File(activity.getFilesDir(), "mcpx.bin").length());
        // The flash file's path is also stored in preferences under "flashPath".
        assertEquals(new File(activity.getFilesDir(), "flash.bin").getAbsolutePath(), prefs.getString("flashPath", null));
        // The button is enabled again once the import has ended.
        assertTrue(activity.findViewById(R.id.btn_import_emulator_files).isEnabled());

        Intent files = new Intent().setData(Uri.fromFile(file("eeprom.bin", 256)));
        // ClipData holds the multi-pick. eeprom.bin is rewritten at the same path and counted
        // once, and notes.txt is skipped, so the count is 1.
        files.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(Uri.fromFile(file("eeprom.bin", 256)))));
        files.getClipData().addItem(new ClipData.Item(Uri.fromFile(file("notes.txt", 10))));
        importFrom(activity.getString(R.string.settings_import_emulator_files_source_files), files);
        waitFor(() -> !activity.importing);
        assertEquals(activity.getString(R.string.settings_import_emulator_files_success, 1, "eeprom.bin"), ShadowToast.getTextOfLatestToast());
        assertEquals(256, activity.findEmulatorFile("eeprom.bin").length());
    }

    @Test
    public void aPickThatIsNoZipOrHoldsNoEmulatorFileIsRefused() throws Exception {
        open();
        // A plain file picked where a zip is expected is refused at once with a toast, so nothing
        // is copied and there is no wait.
        importFrom(activity.getString(R.string.settings_import_emulator_files_source_zip), new Intent().setData(Uri.fromFile(file("mcpx.bin", 512))));
        assertEquals(activity.getString(R.string.settings_import_emulator_files_pick_zip_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getFilesDir(), "mcpx.bin").exists());

        // A valid zip with no emulator file gets through to the import, which fails with the
        // "none" reason.
        File zip = zip("docs.zip", new String[]{"readme.txt"}, new byte[][]{new byte[3]});
        importFrom(activity.getString(R.string.settings_import_emulator_files_source_zip), new Intent().setData(Uri.fromFile(zip)));
        waitFor(() -> !activity.importing);
        assertEquals(activity.getString(R.string.settings_import_emulator_files_failed, activity.getString(R.string.settings_import_emulator_files_none)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWritesTheEmulatorFilesToThePickedFolder() throws Exception {
        open();
        java.nio.file.Files.write(new File(activity.getFilesDir(), "mcpx.bin").toPath(), new byte[512]);
        // Only two of the emulator files exist, so the export reports 2 and writes no flash.bin.
        java.nio.file.Files.write(new File(activity.getFilesDir(), "hdd.img").toPath(), new byte[]{7, 7});
        File folder = sharedFolder("Backup");
        tap(R.id.btn_export_emulator_files);
        // tree turns the shared folder into the picked-folder result.
        answerPicker(tree(folder));
        waitFor(() -> !activity.exporting);
        assertEquals(activity.getString(R.string.settings_export_emulator_files_success, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(512, new File(folder, "mcpx.bin").length());
        assertEquals(2, new File(folder, "hdd.img").length());
        assertFalse(new File(folder, "flash.bin").exists());
    }

    File driverZip(boolean withLibrary) throws Exception {
        // meta.json names the library file. Without that library in the package, the install
        // fails.
        String meta = "{\"name\":\"Turnip\",\"author\":\"Mesa\",\"libraryName\":\"libvulkan_freedreno.so\"}";
        return withLibrary
            ? zip("turnip.zip", new String[]{"meta.json", "libvulkan_freedreno.so"}, new byte[][]{meta.getBytes(StandardCharsets.UTF_8), new byte[64]})
            : zip("broken.zip", new String[]{"meta.json"}, new byte[][]{meta.getBytes(StandardCharsets.UTF_8)});
    }

    @Test
    public void aDriverPackageInstallsAndResetEmptiesTheFolder() throws Exception {
        open();
        File driverDir = new File(activity.getFilesDir(), "gpu_driver");
        tap(R.id.btn_install_gpu_driver);
        answerPicker(new Intent().setData(Uri.fromFile(driverZip(true))));
        // Waits until the library is unpacked and the info label shows the name and author from
        // meta.json.
        waitFor(() -> new File(driverDir, "libvulkan_freedreno.so").isFile() && "Turnip by Mesa".equals(text(R.id.tv_gpu_driver_info)));
        assertEquals(activity.getString(R.string.settings_gpu_driver_installed), dialogTitle());

        tap(R.id.btn_reset_gpu_driver);
        // After confirming, the driver folder still exists but is empty, and the label returns to
        // the system driver.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(driverDir.isDirectory());
        assertEquals(0, driverDir.list().length);
        assertEquals(activity.getString(R.string.settings_gpu_driver_system), text(R.id.tv_gpu_driver_info));
        // Reset is disabled while no custom driver is installed.
        assertFalse(activity.findViewById(R.id.btn_reset_gpu_driver).isEnabled());

        tap(R.id.btn_install_gpu_driver);
        answerPicker(new Intent().setData(Uri.fromFile(driverZip(false))));
        waitFor(() -> activity.getString(R.string.settings_gpu_driver_install_failed).equals(dialogTitle()));
        // A failed install leaves no installed driver, so the lookup returns null.
        assertNull(com.renrivio.haku_x.GpuDriverHelper.installedDriver(activity));
    }
}
