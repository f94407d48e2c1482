/*
 * Handles a dialog button press in one of two ways, chosen by kind. Kind 0 starts a game
 * conversion from the library, but asks again through a second dialog when an existing output is
 * passed in first. Any other kind starts drive initialisation from the settings screen on a new
 * thread. The four Object slots hold different types per kind and are cast inside onClick, so
 * callers must fill them in the order each branch reads them.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ConfirmClickListener(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                GameLibraryActivity gameLibraryActivity = (GameLibraryActivity) second;
                String outputName = (String) third;
                GameEntry gameEntry = (GameEntry) fourth;
                // An existing output file needs confirmation before it is overwritten
                if (first != null) {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(gameLibraryActivity, 0);
                    dialogBuilder.setTitle(R.string.library_convert_overwrite_title);
                    dialogBuilder.setMessage(gameLibraryActivity.getString(R.string.library_convert_overwrite_message, outputName));
                    // Confirming the overwrite hands the same activity, game and name to
                    // DialogChoiceListener kind 0; the cancel button has no listener, so it only
                    // closes the dialog.
                    dialogBuilder.setPositiveButton(R.string.library_convert_action, new DialogChoiceListener(gameLibraryActivity, gameEntry, outputName, 0));
                    dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                    dialogBuilder.show();
                } else {
                    gameLibraryActivity.startConversion(gameEntry, outputName, false);
                }
                break;
            default:
                SettingsActivity settings = (SettingsActivity) first;
                // hddInitRunning is a guard: it is set on the click thread before the worker
                // starts, so a second press while initialisation runs starts no second thread.
                if (!settings.hddInitRunning) {
                    settings.hddInitRunning = true;
                    MaterialButton button = (MaterialButton) fourth;
                    // The button is disabled before the worker starts and is passed to the
                    // runnable along with the settings activity.
                    button.setEnabled(false);
                    Toast.makeText(settings, R.string.settings_hdd_init_working, Toast.LENGTH_SHORT).show();
                    HddLayout chosenLayout = (HddLayout) third;
                    // The work runs on a plain new Thread rather than BackgroundExecutor;
                    // MultiTaskRunnable kind 0 receives the target File from second and the chosen
                    // layout from third.
                    new Thread(new MultiTaskRunnable(settings, (File) second, chosenLayout, button, 0)).start();
                    break;
                }
                break;
        }
    }
}
