/*
 * Handles clicks for several screens in one listener: the action field picks a case, and target,
 * host and data are cast to that case's types. Case 0 closes an about dialog and opens a link,
 * cases 1 and 2 check a typed gamertag and save it to shared preferences, and case 3 and the
 * default both open a single-choice dialog for a list setting with the current value preselected.
 * Each case reads its objects only from the fields and returns without touching the others.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import config.ConfigStore;
import app.settings.ListChoiceSetting;
import app.settings.ListOption;
import app.util.MathUtil;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
    /**
     * The types of target, host and data differ per action, so a listener built with objects that
     * do not match its action fails on the first cast.
     */
    public final Object target;
    public final Object host;
    public final Object data;

    public MultiActionClickListener(Object target, Object host, Object data, int action) {
        this.action = action;
        this.target = target;
        this.host = host;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // Any action other than 0 to 3 runs the default branch, which expects a setting, a
        // SettingsListBuilder and a label.
        switch (action) {
            case 0:
                Ref.ObjectRef aboutDialogRef = (Ref.ObjectRef) target;
                GameLibraryActivity libraryActivity = (GameLibraryActivity) host;
                String url = (String) data;
                Intrinsics.checkNotNullParameter(aboutDialogRef, "$aboutDialog");
                Intrinsics.checkNotNullParameter(libraryActivity, "this$0");
                Intrinsics.checkNotNullParameter(url, "$url");
                // An empty ref element means the dialog was never assigned; Kotlin's
                // uninitialized-property exception is thrown before any dismiss or launch.
                Object aboutDialog = aboutDialogRef.element;
                if (aboutDialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("aboutDialog");
                    throw null;
                }
                ((AlertDialog) aboutDialog).dismiss();
                // The dialog is already dismissed here, so it closes even when no app can open the
                // link.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addCategory("android.intent.category.BROWSABLE");
                // startActivity throws when no activity handles the VIEW intent; the catch turns
                // that into a short toast instead of a crash.
                try {
                    libraryActivity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(libraryActivity, libraryActivity.getString(R.string.library_about_open_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
            case 1:
                EditText input = (EditText) target;
                XboxLive360Activity gamertagActivity = (XboxLive360Activity) host;
                AlertDialog gamertagDialog = (AlertDialog) data;
                String value = input.getText().toString();
                Intrinsics.checkNotNullParameter(value, "value");
                // Validation and saving both use the trimmed text, so "  Name " is checked and
                // stored as "Name".
                String trimmed = StringsKt.trim((CharSequence) value).toString();
                // An invalid gamertag only shows a toast; the dialog stays open and nothing is
                // saved.
                if (!GamertagValidator.isValid(trimmed)) {
                    String message = gamertagActivity.getString(R.string.xbl360_gamertag_invalid);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    Toast.makeText(gamertagActivity, message, Toast.LENGTH_LONG).show();
                    return;
                }
                // The preference is written asynchronously with apply before the confirmation
                // toast and before the dialog closes.
                gamertagActivity.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit().putString("x360_gamertag", trimmed).apply();
                String savedMessage = gamertagActivity.getString(R.string.xbl360_gamertag_saved, StringsKt.trim((CharSequence) value).toString());
                Intrinsics.checkNotNullExpressionValue(savedMessage, "getString(...)");
                Toast.makeText(gamertagActivity, savedMessage, Toast.LENGTH_LONG).show();
                gamertagDialog.dismiss();
                // Steps are refreshed last, after the new gamertag has been written.
                gamertagActivity.refreshSteps();
                return;
            case 2:
                EditText gamertagInput = (EditText) target;
                XboxLiveActivity liveActivity = (XboxLiveActivity) host;
                AlertDialog liveDialog = (AlertDialog) data;
                Intrinsics.checkNotNullParameter(gamertagInput, "$input");
                Intrinsics.checkNotNullParameter(liveActivity, "this$0");
                Intrinsics.checkNotNullParameter(liveDialog, "$this_apply");
                String gamertag = StringsKt.trim((CharSequence) gamertagInput.getText().toString()).toString();
                // Input that is blank after trimming, such as "   ", is rejected with a toast and
                // the dialog stays open.
                if (gamertag.length() == 0) {
                    Toast.makeText(liveActivity, R.string.syslink_gamertag_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The activity's field is set before the preference write; prefs must already be
                // initialized or the uninitialized-property exception is thrown.
                liveActivity.gamertag = gamertag;
                SharedPreferences sharedPreferences = liveActivity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                sharedPreferences.edit().putString("xbox_live_gamertag", gamertag).apply();
                liveDialog.dismiss();
                return;
            case 3:
                ListChoiceSetting setting = (ListChoiceSetting) target;
                PerGameSettingsView settingsPanel = (PerGameSettingsView) host;
                TextView valueLabel = (TextView) data;
                ArrayList<ListOption> options = setting.options;
                // Labels are collected in option order, so dialog row i corresponds to
                // options.get(i).
                ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(options, 10));
                Iterator<ListOption> optionIterator = options.iterator();
                while (optionIterator.hasNext()) {
                    ListOption option = optionIterator.next();
                    labels.add(option.label);
                }
                final String[] labelArray = (String[]) labels.toArray(new String[0]);
                Iterator<ListOption> choiceIterator = options.iterator();
                // Counts options until one matches the stored value; with values [a, b, c] and
                // stored b the index is 1, and with no match it ends at -1, which shows no row
                // selected.
                int checkedIndex = 0;
                // Find the option matching the stored value, falling back to the setting's default
                while (true) {
                    if (!choiceIterator.hasNext()) {
                        checkedIndex = -1;
                        break;
                    }
                    String optionValue = choiceIterator.next().value;
                    ConfigStore configStore = settingsPanel.configStore;
                    // The stored value is looked up by the key from MathUtil.settingKey; a missing
                    // entry falls back to the store's default for this setting.
                    String current = (String) ((LinkedHashMap) configStore.values).get(MathUtil.settingKey(setting));
                    if (current == null) {
                        current = configStore.defaultValue(setting);
                    }
                    if (Intrinsics.areEqual(optionValue, current)) {
                        break;
                    }
                    checkedIndex++;
                }
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(settingsPanel.context, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                dialogBuilder.setTitle(setting.title);
                // DialogChoiceListener with action 1 receives the chosen row index along with the
                // setting, panel and value label.
                dialogBuilder.setSingleChoiceItems(labelArray, checkedIndex, new DialogChoiceListener(setting, settingsPanel, valueLabel, 1));
                // Cancel has no listener, so it closes the dialog without changing the setting.
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                dialogBuilder.show();
                return;
            default:
                ListChoiceSetting repoSetting = (ListChoiceSetting) target;
                SettingsListBuilder repositoryPanel = (SettingsListBuilder) host;
                TextView repoValueLabel = (TextView) data;
                ArrayList<ListOption> repoOptions = repoSetting.options;
                ArrayList repoLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(repoOptions, 10));
                Iterator<ListOption> repoOptionIterator = repoOptions.iterator();
                while (repoOptionIterator.hasNext()) {
                    ListOption repoOption = repoOptionIterator.next();
                    repoLabels.add(repoOption.label);
                }
                final String[] repoLabelArray = (String[]) repoLabels.toArray(new String[0]);
                // Same index search as case 3, but the current value comes from the panel's
                // settingsModel on each iteration.
                Iterator<ListOption> repoChoiceIterator = repoSetting.options.iterator();
                int repoCheckedIndex = 0;
                while (true) {
                    if (!repoChoiceIterator.hasNext()) {
                        repoCheckedIndex = -1;
                        break;
                    } else if (Intrinsics.areEqual(repoChoiceIterator.next().value, repositoryPanel.settingsModel.getValue(repoSetting))) {
                        break;
                    } else {
                        repoCheckedIndex++;
                    }
                }
                MaterialAlertDialogBuilder repoDialogBuilder = new MaterialAlertDialogBuilder(repositoryPanel.activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                repoDialogBuilder.setTitle(repoSetting.title);
                // Action 2 selects the repository-panel behaviour of DialogChoiceListener.
                repoDialogBuilder.setSingleChoiceItems(repoLabelArray, repoCheckedIndex, new DialogChoiceListener(repoSetting, repositoryPanel, repoValueLabel, 2));
                repoDialogBuilder.setNegativeButton(android.R.string.cancel, null);
                repoDialogBuilder.show();
                return;
        }
    }
}
