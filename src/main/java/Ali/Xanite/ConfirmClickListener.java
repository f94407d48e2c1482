package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

/**
 * The meaning of the four objects depends on kind. For 0 they are the existing output document or
 * null, the library activity, the output name and the game. Otherwise they are the settings
 * activity, a File, the HDD layout and the button.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ConfirmClickListener(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i5 = this.kind;
        Object obj = this.fourth;
        Object obj2 = this.third;
        Object obj3 = this.second;
        Object obj4 = this.first;
        switch (i5) {
            case 0:
                GameLibraryActivity gameLibraryActivity = (GameLibraryActivity) obj3;
                String outputName = (String) obj2;
                GameEntry gameEntry = (GameEntry) obj;
                // An existing output file needs confirmation before it is overwritten
                if (obj4 != null) {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(gameLibraryActivity, 0);
                    dialogBuilder.setTitle(R.string.library_convert_overwrite_title);
                    dialogBuilder.setMessage(gameLibraryActivity.getString(R.string.library_convert_overwrite_message, outputName));
                    dialogBuilder.setPositiveButton(R.string.library_convert_action, new DialogChoiceListener(gameLibraryActivity, gameEntry, outputName, 0));
                    dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                    dialogBuilder.show();
                } else {
                    // Without an existing output, conversion starts directly with false as its
                    // last argument.
                    gameLibraryActivity.startConversion(gameEntry, outputName, false);
                }
                break;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) obj4;
                // The flag is set on the click thread before the worker starts, so taps while the
                // work runs are ignored. The button is also disabled.
                if (!settingsActivity.hddInitRunning) {
                    settingsActivity.hddInitRunning = true;
                    MaterialButton materialButton = (MaterialButton) obj;
                    materialButton.setEnabled(false);
                    Toast.makeText(settingsActivity, R.string.settings_hdd_init_working, 0).show();
                    HddLayout hddLayout = (HddLayout) obj2;
                    new Thread(new MultiTaskRunnable(settingsActivity, (File) obj3, hddLayout, materialButton, 0)).start();
                    break;
                }
                break;
        }
    }
}
