package com.renrivio.haku_x;

import Ali.Xanite.DriverMetadata;

import android.content.Context;
import android.net.Uri;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class GpuDriverHelper {

    public static Context appContext;

    public static String getGpuDriverDir() {
        Context context = appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            // Reached only if the check returns; the NullPointerException keeps the method from
            // continuing without a context.
            throw null;
        }
        // The trailing slash lets callers append a file name directly.
        return context.getFilesDir().getAbsolutePath() + "/gpu_driver/";
    }

    // Empty string values are treated as absent.
    public static DriverMetadata parseDriverInfo(JSONObject json) {
        // optString returns an empty string for a missing key, so missing and empty fields both
        // become null.
        String name = json.optString("name");
        if (name.length() == 0) {
            name = null;
        }
        String description = json.optString("description");
        if (description.length() == 0) {
            description = null;
        }
        String author = json.optString("author");
        if (author.length() == 0) {
            author = null;
        }
        String libraryName = json.optString("libraryName");
        if (libraryName.length() == 0) {
            libraryName = null;
        }

        // A missing or non-numeric minApi falls back to 0; a numeric string such as "26" becomes
        // 26.
        int minApi = json.optInt("minApi", 0);

        // A parsed package has no path of its own; the record's path is for listed packages.
        return new DriverMetadata(
                name,
                description,
                author,
                libraryName,
                minApi,
                null
        );
    }

    /**
     * Installs a driver package (a zip holding meta.json and the library that it names) from a
     * picked document into the driver folder, replacing the driver there. Returns false, and
     * leaves the installed driver as it was, when the package cannot be read or lacks either file.
     */
    public static boolean installFromUri(Context context, Uri uri) {
        appContext = context.getApplicationContext();
        File target = new File(getGpuDriverDir());
        File staging = new File(context.getCacheDir(), "gpu_driver_staging");
        FilesKt.deleteRecursively(staging);
        staging.mkdirs();
        boolean valid;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ZipInputStream zip = new ZipInputStream(in);
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    // Packages are flat: only the file name is kept, so no entry leaves the folder.
                    Files.copy(zip, new File(staging, new File(entry.getName()).getName()).toPath());
                }
            }
            DriverMetadata meta = readDriverInfo(staging);
            valid = meta != null && meta.libraryName != null && new File(staging, meta.libraryName).isFile();
        } catch (IOException | RuntimeException e) {
            valid = false;
        }
        if (!valid) {
            FilesKt.deleteRecursively(staging);
            return false;
        }
        FilesKt.deleteRecursively(target);
        return staging.renameTo(target);
    }

    /** The installed driver's meta.json, or null when none is installed or it cannot be read. */
    public static DriverMetadata installedDriver(Context context) {
        appContext = context.getApplicationContext();
        return readDriverInfo(new File(getGpuDriverDir()));
    }

    private static DriverMetadata readDriverInfo(File folder) {
        try {
            byte[] bytes = Files.readAllBytes(new File(folder, "meta.json").toPath());
            return parseDriverInfo(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private final native void nativeInitializeDriver(
            String driverFolder,
            String privateTmpDir,
            String nativeLibraryDir
    );
}
