package com.renrivio.haku_x;

import Ali.Xanite.Strings;

import android.content.Context;

import runtime.Checks;

import org.json.JSONObject;

import driver.GpuDriverMetadata;

public final class GpuDriverHelper {

    public static Context appContext;

    public static String getGpuDriverDir() {
        Context context = appContext;
        if (context == null) {
            Checks.throwUninitializedProperty("appContext");
            // Reached only if the check returns; the NullPointerException keeps the method from
            // continuing without a context.
            throw null;
        }
        // The trailing slash lets callers append a file name directly.
        return Strings.concat(context.getFilesDir().getAbsolutePath(), "/gpu_driver/");
    }

    // Empty string values are treated as absent.
    public static GpuDriverMetadata parseDriverInfo(JSONObject json) {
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
        String vendor = json.optString("vendor");
        if (vendor.length() == 0) {
            vendor = null;
        }
        String driverVersion = json.optString("driverVersion");
        if (driverVersion.length() == 0) {
            driverVersion = null;
        }
        String packageVersion = json.optString("packageVersion");
        if (packageVersion.length() == 0) {
            packageVersion = null;
        }
        String libraryName = json.optString("libraryName");
        if (libraryName.length() == 0) {
            libraryName = null;
        }

        // A missing or non-numeric minApi falls back to 0; a numeric string such as "26" becomes
        // 26.
        int minApi = json.optInt("minApi", 0);

        return new GpuDriverMetadata(
                name,
                description,
                author,
                vendor,
                driverVersion,
                packageVersion,
                libraryName,
                minApi
        );
    }

    private final native void nativeInitializeDriver(
            String driverFolder,
            String privateTmpDir,
            String nativeLibraryDir
    );
}
