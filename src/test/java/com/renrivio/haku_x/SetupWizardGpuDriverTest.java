/*
 * Checks GpuDriverHelper's package handling against zips built in a temporary folder.
 * installFromUri must swap a valid package in for the installed one. It must refuse a package
 * without a library name, or a file that is not a zip, and keep the installed driver in both
 * cases. parseDriverInfo must turn empty strings into absent fields and a non-numeric minApi into
 * zero.
 */
package com.renrivio.haku_x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The driver-package rules that the wizard's and Settings' GPU driver installs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardGpuDriverTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private Uri zip(String name, String meta, String... libraries) throws Exception {
        File file = temp.newFile(name);
        // Each zip holds meta.json as its first entry, then one entry per library name, each
        // holding the single byte 1.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("meta.json"));
            out.write(meta.getBytes(StandardCharsets.UTF_8));
            for (String library : libraries) {
                out.putNextEntry(new ZipEntry(library));
                out.write(1);
            }
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aNewPackageReplacesTheInstalledOneAndABadOneLeavesIt() throws Exception {
        // A must be installed first so that the later check can show B's install removed liba.so.
        assertTrue(GpuDriverHelper.installFromUri(context, zip("a.zip", "{\"name\":\"A\",\"libraryName\":\"liba.so\"}", "liba.so")));
        assertTrue(GpuDriverHelper.installFromUri(context, zip("b.zip", "{\"name\":\"B\",\"libraryName\":\"libb.so\"}", "libb.so")));
        File dir = new File(GpuDriverHelper.getGpuDriverDir());
        assertFalse("the old library is gone", new File(dir, "liba.so").exists());
        assertEquals("B", GpuDriverHelper.installedDriver(context).name);

        // No library named, or not a zip at all: each is refused.
        assertFalse(GpuDriverHelper.installFromUri(context, zip("d.zip", "{\"name\":\"D\"}", "libd.so")));
        File text = temp.newFile("e.zip");
        Files.write(text.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        assertFalse(GpuDriverHelper.installFromUri(context, Uri.fromFile(text)));
        // After both refusals B is still the installed driver and its library file is untouched.
        assertEquals("B", GpuDriverHelper.installedDriver(context).name);
        assertTrue(new File(dir, "libb.so").isFile());
    }

    @Test
    public void emptyFieldsAreAbsentAndMinApiFallsBackToZero() throws Exception {
        // Only the name is checked here: the empty string comes back as null.
        assertNull(GpuDriverHelper.parseDriverInfo(new JSONObject("{\"name\":\"\",\"minApi\":\"x\"}")).name);
        assertEquals(0, GpuDriverHelper.parseDriverInfo(new JSONObject("{\"minApi\":\"x\"}")).minApi);
        // A numeric string such as "26" is parsed to the number 26.
        assertEquals(26, GpuDriverHelper.parseDriverInfo(new JSONObject("{\"minApi\":\"26\"}")).minApi);
    }
}
