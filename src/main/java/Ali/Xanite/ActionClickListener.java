/*
 * Runs one of three click actions, chosen by `kind`, and casts its four untyped arguments to a
 * different set of types in each. Kind 0 deletes crash logs from the diagnostics directory,
 * removes the remembered crash path and refreshes the crash status views. Kind 1 does the same for
 * session-issue logs. Any other kind closes a language dialog and, if a different locale was
 * picked, saves that locale and recreates the setup wizard. The argument types must match the
 * kind, or the casts in onClick throw ClassCastException.
 */
package Ali.Xanite;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.io.File;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 is the crash-log case, 1 is the session-log case, and every
     * other value is the locale case.
     */
    public final int kind;
    public final Object target;
    public final Object secondArg;
    public final Object thirdArg;
    /**
     * Typed as KeyEvent.Callback, which both View and Activity implement. That lets it hold a
     * MaterialButton in kinds 0 and 1 and a SetupWizardActivity in the locale branch.
     */
    public final KeyEvent.Callback fourthArg;

    public ActionClickListener(Object target, Object secondArg, Object thirdArg, KeyEvent.Callback fourthArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // All fields are copied into locals once, and each branch then casts them to its own
        // types.
        int kind = this.kind;
        KeyEvent.Callback fourth = this.fourthArg;
        Object third = this.thirdArg;
        Object second = this.secondArg;
        Object first = this.target;
        switch (kind) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) first;
                TextView crashStatus = (TextView) second;
                MaterialButton clearCrashes = (MaterialButton) third;
                MaterialButton otherCrashButton = (MaterialButton) fourth;
                // listFiles returns null when the directory is missing or can't be read, so that
                // case deletes nothing. LogFileFilter(1) picks which files count as crash logs.
                File[] crashLogs = AppStorage.diagnosticsDir(settingsActivity).listFiles(new LogFileFilter(1));
                if (crashLogs != null) {
                    int crashLogCount = crashLogs.length;
                    int i = 0;
                    while (i < crashLogCount) {
                        // The boolean result of delete is ignored, so a file that can't be removed
                        // stays on disk and the preference key below is still cleared.
                        crashLogs[i].delete();
                        i++;
                    }
                }
                // The remembered crash path is removed along with the files; apply writes the
                // change in the background instead of blocking the click.
                settingsActivity.getApplicationContext().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit().remove("last_seen_crash_path").apply();
                // These Kotlin checks throw if either view is null; clearCrashes is passed to the
                // refresh without a check.
                kotlin.jvm.internal.Intrinsics.checkNotNull(crashStatus);
                kotlin.jvm.internal.Intrinsics.checkNotNull(otherCrashButton);
                settingsActivity.refreshCrashLogStatus(crashStatus, clearCrashes, otherCrashButton);
                return;
            case 1:
                SettingsActivity activity = (SettingsActivity) first;
                TextView sessionStatus = (TextView) second;
                MaterialButton clearSessions = (MaterialButton) third;
                MaterialButton otherSessionButton = (MaterialButton) fourth;
                // Same steps as the crash branch, but LogFileFilter(0) and the session-issue
                // preference key.
                File[] sessionLogs = AppStorage.diagnosticsDir(activity).listFiles(new LogFileFilter(0));
                if (sessionLogs != null) {
                    int sessionLogCount = sessionLogs.length;
                    int j = 0;
                    while (j < sessionLogCount) {
                        // As in the crash branch, each delete result is ignored.
                        sessionLogs[j].delete();
                        j++;
                    }
                }
                activity.getApplicationContext().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit().remove("last_seen_session_issue_path").apply();
                kotlin.jvm.internal.Intrinsics.checkNotNull(sessionStatus);
                kotlin.jvm.internal.Intrinsics.checkNotNull(otherSessionButton);
                // The refresh receives the same three views this listener was built with.
                activity.refreshSessionIssueStatus(sessionStatus, clearSessions, otherSessionButton);
                return;
            default:
                androidx.appcompat.app.AlertDialog activeDialog = (androidx.appcompat.app.AlertDialog) first;
                LocaleOption option = (LocaleOption) second;
                String currentCode = (String) third;
                SetupWizardActivity wizard = (SetupWizardActivity) fourth;
                // The dialog closes whatever option was picked.
                activeDialog.dismiss();
                // Picking the locale that is already current only closes the dialog; the save and
                // recreate happen only when the code differs.
                if (!option.code.equals(currentCode)) {
                    LocaleManager.saveLocale(option.code, wizard);
                    // recreate rebuilds the wizard after the new locale code has been saved.
                    wizard.recreate();
                    return;
                }
                return;
        }
    }
}
