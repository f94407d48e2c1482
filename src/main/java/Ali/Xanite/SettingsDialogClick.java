/*
 * Handles a dialog's confirm tap: it marks the settings activity as changing its save HDD,
 * refreshes its busy display, then hands the picked Uri and kind to a UriTask on a new thread.
 */
package Ali.Xanite;

import android.content.DialogInterface;
import android.net.Uri;

/**
 * Confirm button of the settings screen's "change the save HDD" dialog (kind 2): the picked image
 * is copied into place as hdd.img on a worker thread (UriTask, any mode past 1).
 */
public final class SettingsDialogClick implements DialogInterface.OnClickListener {
    public final int kind;
    public final SettingsActivity activity;
    public final Uri uri;

    public SettingsDialogClick(int kind, SettingsActivity activity, Uri uri) {
        this.kind = kind;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A tap while the activity is busy is dropped, so no second worker thread starts.
        if (activity.isBusy()) {
            return;
        }
        activity.changingSaveHdd = true;
        activity.refreshBusyState();
        new Thread(new UriTask(activity, uri, kind)).start();
    }
}
