/*
 * Runs one of three jobs picked by mode, and the meaning of file, arg1 and arg2 changes with the
 * mode. Mode 0 initializes the configured local HDD image through the native bridge with the
 * chosen layout, catches any failure and posts a mode 2 runnable with the outcome to the settings
 * screen's UI thread. Mode 2 clears the running flag, refreshes the init button and toasts success
 * or failure. Mode 1 downloads a game cover into file through a temporary file and clears its
 * pending key at the end.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

public final class MultiTaskRunnable implements Runnable {
    /**
     * 0 is HDD init, 1 is cover download, and any other value is the HDD init result handled on
     * the UI thread.
     */
    public final int mode;
    public final BaseGamepadActivity host;
    public final File file;
    /**
     * Mode 0 holds an HddLayout, mode 1 a URL string, and mode 2 either Unit or the Throwable
     * caught in mode 0.
     */
    public final Object arg1;
    /**
     * Modes 0 and 2 hold the init button; mode 1 holds the key to drop from the pending cover
     * downloads.
     */
    public final Object arg2;

    public MultiTaskRunnable(BaseGamepadActivity baseGamepadActivity, File file, Object arg1, Object arg2, int mode) {
        this.mode = mode;
        this.host = baseGamepadActivity;
        this.file = file;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        Object initResult;
        HttpURLConnection httpURLConnection = null;
        switch (mode) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) host;
                HddLayout hddLayout = (HddLayout) arg1;
                MaterialButton materialButton = (MaterialButton) arg2;
                try {
                    // Fails early when the path is missing or is a directory, with a message that
                    // mode 2 later shows in its toast.
                    if (!file.isFile()) {
                        throw new IllegalArgumentException("No local HDD image is configured.");
                    }
                    XboxHddFormatter$NativeBridge nativeBridge = XboxHddFormatter$NativeBridge.INSTANCE;
                    if (!XboxHddFormatter$NativeBridge.isAvailable) {
                        throw new IllegalStateException("Native HDD tools are not available on this device");
                    }
                    String absolutePath = file.getAbsolutePath();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                    // The layout is passed as its enum ordinal, so reordering the HddLayout
                    // constants changes what the native side receives.
                    nativeBridge.nativeInitializeHdd(absolutePath, hddLayout.ordinal());
                    initResult = kotlin.Unit.INSTANCE;
                } catch (Throwable th) {
                    initResult = th;
                }
                // Hands the outcome to the UI thread, because mode 2 touches views and shows
                // toasts.
                settingsActivity.runOnUiThread(new MultiTaskRunnable(settingsActivity, materialButton, initResult, file));
                break;
            case 1:
                GameLibraryActivity gameLibraryActivity = (GameLibraryActivity) host;
                String url = (String) arg1;
                String coverKey = (String) arg2;
                ConcurrentHashMap.KeySetView<String, Boolean> pendingDownloads = gameLibraryActivity.pendingCoverDownloads;
                try {
                    File coversDir = new File(gameLibraryActivity.getFilesDir(), "downloaded_covers");
                    // If the covers directory can neither be found nor created, nothing is
                    // downloaded, but the finally block still removes the pending key.
                    if (coversDir.exists() || coversDir.mkdirs()) {
                        // The temp name is the target's name plus ".tmp". For example, cover.png
                        // becomes cover.png.tmp inside downloaded_covers.
                        File tempFile = new File(coversDir, file.getName() + ".tmp");
                        URLConnection urlConnection = new URL(url).openConnection();
                        if (urlConnection instanceof HttpURLConnection) {
                            httpURLConnection = (HttpURLConnection) urlConnection;
                        }
                        if (httpURLConnection != null) {
                            // A 5 s connect timeout and a 10 s read timeout bound how long a
                            // stalled server can hold this runnable; redirects are followed.
                            httpURLConnection.setConnectTimeout(5000);
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.setReadTimeout(10000);
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.setInstanceFollowRedirects(true);
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.connect();
                        }
                        InputStream download = httpURLConnection != null ? httpURLConnection.getInputStream() : null;
                        // For a non-HTTP URL, no connection settings are applied and the stream is
                        // opened directly.
                        if (download == null) {
                            download = new URL(url).openStream();
                        }
                        // Download into a temporary file first, then move it over the cache file.
                        try (InputStream inputStream = download) {
                            try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                                kotlin.io.ByteStreamsKt.copyTo(inputStream, fileOutputStream, 8192);
                            }
                        }
                        // An empty download is discarded, so an existing cover is kept rather than
                        // replaced by a zero-byte file.
                        if (tempFile.length() > 0) {
                            if (file.exists()) {
                                file.delete();
                            }
                            // When renameTo fails, the bytes are copied into the target instead
                            // and the temp file is removed.
                            if (!tempFile.renameTo(file)) {
                                try (FileInputStream fileInputStream = new FileInputStream(tempFile)) {
                                    try (FileOutputStream fileOutputStream2 = new FileOutputStream(file)) {
                                        kotlin.io.ByteStreamsKt.copyTo(fileInputStream, fileOutputStream2, 8192);
                                    }
                                }
                                tempFile.delete();
                            }
                        } else {
                            tempFile.delete();
                        }
                    }
                    break;
                } catch (IOException unused) {
                    break;
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    // Removing the key lets the same cover be requested again, whether or not the
                    // download worked.
                    pendingDownloads.remove(coverKey);
                }
            default:
                SettingsActivity settingsActivity2 = (SettingsActivity) host;
                MaterialButton button = (MaterialButton) arg2;
                settingsActivity2.hddInitRunning = false;
                settingsActivity2.updateHddInitButton(button);
                // arg1 holds the wrapped result from mode 0; any value that is not a Throwable
                // counts as success.
                if (!(arg1 instanceof Throwable)) {
                    Toast.makeText(settingsActivity2, R.string.settings_hdd_init_success, Toast.LENGTH_SHORT).show();
                }
                Throwable error = arg1 instanceof Throwable ? (Throwable) arg1 : null;
                if (error != null) {
                    // Without a message, the failure toast uses the image's absolute path as its
                    // format argument.
                    String message = error.getMessage();
                    Toast.makeText(settingsActivity2,
                            settingsActivity2.getString(R.string.settings_hdd_init_failed,
                            message == null ? file.getAbsolutePath() : message), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Builds the mode 2 result runnable; arg1 carries Unit or the caught Throwable.
     */
    public MultiTaskRunnable(SettingsActivity settingsActivity, MaterialButton materialButton, Object result, File file) {
        this.mode = 2;
        this.host = settingsActivity;
        this.arg2 = materialButton;
        this.arg1 = result;
        this.file = file;
    }

}
