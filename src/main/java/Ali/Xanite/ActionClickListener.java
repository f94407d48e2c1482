package Ali.Xanite;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.io.File;

/**
 * Shared click listener whose `kind` decides how the four constructor arguments are cast. Callers
 * must pass the types the matching branch expects, or the click throws ClassCastException.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object secondArg;
    public final Object thirdArg;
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
        int kind = this.kind;
        KeyEvent.Callback fourth = this.fourthArg;
        Object third = this.thirdArg;
        Object second = this.secondArg;
        Object first = this.target;
        // Kind 0 clears crash logs and kind 1 clears session-issue logs. Every other value runs
        // the language-picker branch.
        switch (kind) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) first;
                TextView textView = (TextView) second;
                MaterialButton materialButton = (MaterialButton) third;
                MaterialButton materialButton2 = (MaterialButton) fourth;
                // listFiles returns null when the directory is missing or can't be read, so that
                // case deletes nothing. FileNameFilter(1) picks which files count as crash logs.
                File[] listFiles = AppStorage.diagnosticsDir(settingsActivity).listFiles(new LogFileFilter(1));
                if (listFiles != null) {
                    int length = listFiles.length;
                    int i = 0;
                    while (i < length) {
                        listFiles[i].delete();
                        i++;
                    }
                }
                // The remembered crash path is removed together with the files, before the status
                // views are refreshed.
                settingsActivity.getApplicationContext().getSharedPreferences("xaniteog_prefs", 0).edit().remove("last_seen_crash_path").apply();
                kotlin.jvm.internal.Intrinsics.checkNotNull(textView);
                kotlin.jvm.internal.Intrinsics.checkNotNull(materialButton2);
                settingsActivity.refreshCrashLogStatus(textView, materialButton, materialButton2);
                return;
            case 1:
                SettingsActivity settingsActivity2 = (SettingsActivity) first;
                TextView textView2 = (TextView) second;
                MaterialButton materialButton3 = (MaterialButton) third;
                MaterialButton materialButton4 = (MaterialButton) fourth;
                // Same steps as the crash branch, but FileNameFilter(0) and the session-issue
                // preference key.
                File[] listFiles2 = AppStorage.diagnosticsDir(settingsActivity2).listFiles(new LogFileFilter(0));
                if (listFiles2 != null) {
                    int length2 = listFiles2.length;
                    int j = 0;
                    while (j < length2) {
                        listFiles2[j].delete();
                        j++;
                    }
                }
                settingsActivity2.getApplicationContext().getSharedPreferences("xaniteog_prefs", 0).edit().remove("last_seen_session_issue_path").apply();
                kotlin.jvm.internal.Intrinsics.checkNotNull(textView2);
                kotlin.jvm.internal.Intrinsics.checkNotNull(materialButton4);
                settingsActivity2.refreshSessionIssueStatus(textView2, materialButton3, materialButton4);
                return;
            default:
                androidx.appcompat.app.AlertDialog activeDialog = (androidx.appcompat.app.AlertDialog) first;
                LocaleOption option = (LocaleOption) second;
                String currentCode = (String) third;
                SetupWizardActivity this$0 = (SetupWizardActivity) fourth;
                // The dialog is closed first. Choosing the code that is already active only closes
                // it.
                activeDialog.dismiss();
                if (!option.code.equals(currentCode)) {
                    LocaleManager.saveLocale(option.code, this$0);
                    // The chosen code is saved before recreate(), so the new activity instance
                    // starts with it.
                    this$0.recreate();
                    return;
                }
                return;
        }
    }
}
