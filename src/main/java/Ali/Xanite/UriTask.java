/*
 * Background runnable for SettingsActivity that performs one Uri job, chosen by mode, and posts
 * the outcome back to the UI thread. Mode 0 runs handleUri and mode 1 installs a GPU driver from
 * the Uri. Any other mode imports an HDD image by copying it to a temporary file and swapping it
 * into place, keeping the old image as a backup until the swap succeeds. Failures in modes 0 and 2
 * are wrapped with ResultKt.createFailure and posted in a SettingsResultRunnable, with 1 or 2
 * telling the two jobs apart.
 */
package Ali.Xanite;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

import com.renrivio.haku_x.GpuDriverHelper;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class UriTask implements Runnable {

    public final int mode;
    public final Uri uri;
    public final SettingsActivity activity;

    public UriTask(SettingsActivity activity, Uri uri, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                Intrinsics.checkNotNullParameter(uri, "$uri");
                Object result;
                try {
                    result = activity.handleUri(uri);
                } catch (Throwable throwable) {
                    // createFailure wraps the throwable, so the UI runnable receives either the
                    // value or a failure in the same Object.
                    result = ResultKt.createFailure(throwable);
                }
                activity.runOnUiThread(new SettingsResultRunnable(activity, result, 1));
            }
            case 1 -> {
                Intrinsics.checkNotNullParameter(uri, "$uri");
                boolean success = GpuDriverHelper.installFromUri(activity, uri);
                activity.runOnUiThread(new GpuDriverResultRunnable(success, activity));
            }
            default -> {
                Intrinsics.checkNotNullParameter(uri, "$uri");
                Object result;
                try {
                    File finalFile = activity.dataFile("hdd.img");
                    File temp = new File(finalFile.getParentFile(), finalFile.getName() + ".importing");
                    // Removes a temporary file left by an earlier attempt before copying.
                    temp.delete();

                    SettingsActivity.copyUriToFile(activity, uri, temp);

                    // An empty or missing copy is rejected before the current image is touched.
                    if (!temp.isFile() || temp.length() == 0L) {
                        temp.delete();
                        throw new IOException("The selected HDD image is empty.");
                    }

                    File backup = new File(finalFile.getParentFile(), finalFile.getName() + ".previous");
                    backup.delete();
                    // The current image is moved aside rather than deleted, so it can be restored
                    // if installing the new one fails.
                    if (
                        finalFile.exists() &&
                        !finalFile.renameTo(backup)
                    ) {
                        temp.delete();
                        throw new IOException("The current HDD image could not be prepared for replacement.");
                    }

                    if (!temp.renameTo(finalFile)) {
                        // Tries to put the previous image back before reporting failure.
                        backup.renameTo(finalFile);
                        temp.delete();
                        throw new IOException("The new HDD image could not be installed.");
                    }

                    // The backup is removed only after the new image is in place.
                    backup.delete();

                    // The setting now points at the file path, and the stored Uri is dropped.
                    activity.getPrefs().edit()
                        .putString("hddPath", finalFile.getAbsolutePath())
                        .remove("hddUri")
                        .apply();
                    // Unit marks success for the UI runnable.
                    result = Unit.INSTANCE;

                } catch (Throwable throwable) {
                    result = ResultKt.createFailure(throwable);
                }

                activity.runOnUiThread(new SettingsResultRunnable(activity, result, 2));
            }
        }
    }
}
