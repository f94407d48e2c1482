package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import config.ConfigStore;
import app.settings.ListChoiceSetting;
import app.settings.ListOption;
import app.util.MathUtil;
import x5.GamertagValidator;

/**
 * One click listener shared by several screens. The action picks the branch, and target, host and
 * data are cast to the types that branch expects, so a mismatched pairing fails with a
 * ClassCastException.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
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
        int currentAction = action;
        Object dataValue = data;
        Object hostValue = host;
        Object targetValue = target;
        switch (currentAction) {
            case 0:
                kotlin.jvm.internal.Ref.ObjectRef aboutDialogRef = (kotlin.jvm.internal.Ref.ObjectRef) targetValue;
                GameLibraryActivity this$0 = (GameLibraryActivity) hostValue;
                String url = (String) dataValue;
                byte[] bytes = GameLibraryActivity.MAGIC_BYTES;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(aboutDialogRef, "$aboutDialog");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "$url");
                // The dialog is dismissed before the link is opened. If the dialog was never set,
                // this throws instead of opening anything.
                Object aboutDialog = aboutDialogRef.element;
                if (aboutDialog == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("aboutDialog");
                    throw null;
                }
                ((androidx.appcompat.app.AlertDialog) aboutDialog).dismiss();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addCategory("android.intent.category.BROWSABLE");
                // Any failure to start the viewer, such as no app handling the link, ends in a
                // short toast rather than a crash.
                try {
                    this$0.startActivity(intent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this$0, this$0.getString(R.string.library_about_open_failed), 0).show();
                    return;
                }
            case 1:
                EditText $input = (EditText) targetValue;
                XboxLive360Activity gamertagActivity = (XboxLive360Activity) hostValue;
                androidx.appcompat.app.AlertDialog gamertagDialog = (androidx.appcompat.app.AlertDialog) dataValue;
                int x360RequestCode = XboxLive360Activity.requestCode;
                String value = $input.getText().toString();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
                // Leading and trailing whitespace is dropped before validation, so " Tag " is
                // checked and stored as "Tag".
                String trimmed = kotlin.text.StringsKt.trim((CharSequence) value).toString();
                // On invalid input the dialog stays open so the user can correct the entry.
                if (!GamertagValidator.isValid(trimmed)) {
                    String message = gamertagActivity.getString(R.string.xbl360_gamertag_invalid);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    Toast.makeText(gamertagActivity, message, 1).show();
                    return;
                }
                // This is saved before refreshSteps runs. apply updates the in-memory preferences
                // at once, so the refreshed steps see the new gamertag.
                gamertagActivity.getSharedPreferences("xaniteog_prefs", 0).edit().putString("x360_gamertag", trimmed).apply();
                String savedMessage = gamertagActivity.getString(R.string.xbl360_gamertag_saved, kotlin.text.StringsKt.trim((CharSequence) value).toString());
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(savedMessage, "getString(...)");
                Toast.makeText(gamertagActivity, savedMessage, 1).show();
                gamertagDialog.dismiss();
                gamertagActivity.refreshSteps();
                return;
            case 2:
                EditText gamertagInput = (EditText) targetValue;
                XboxLiveActivity liveActivity = (XboxLiveActivity) hostValue;
                androidx.appcompat.app.AlertDialog $this_apply = (androidx.appcompat.app.AlertDialog) dataValue;
                int liveRequestCode = XboxLiveActivity.requestCode;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(gamertagInput, "$input");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(liveActivity, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($this_apply, "$this_apply");
                String gamertag = kotlin.text.StringsKt.trim((CharSequence) gamertagInput.getText().toString()).toString();
                // Only emptiness is checked here. A whitespace-only entry trims to "" and is
                // rejected.
                if (gamertag.length() == 0) {
                    Toast.makeText(liveActivity, R.string.syslink_gamertag_empty, 0).show();
                    return;
                }
                // The field is set before the prefs check, so it holds the new gamertag even if
                // that check throws.
                liveActivity.gamertag = gamertag;
                SharedPreferences sharedPreferences = liveActivity.prefs;
                if (sharedPreferences == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                sharedPreferences.edit().putString("xbox_live_gamertag", gamertag).apply();
                $this_apply.dismiss();
                return;
            case 3:
                ListChoiceSetting setting = (ListChoiceSetting) targetValue;
                PerGameSettingsView settingsPanel = (PerGameSettingsView) hostValue;
                TextView valueLabel = (TextView) dataValue;
                ArrayList<ListOption> options = setting.options;
                // Labels keep option order, so a dialog row index maps straight back to
                // setting.options.
                ArrayList labels = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(options, 10));
                Iterator<ListOption> optionIterator = options.iterator();
                while (optionIterator.hasNext()) {
                    ListOption option = optionIterator.next();
                    labels.add(option.label);
                }
                final String[] labelArray = (String[]) labels.toArray(new String[0]);
                Iterator<ListOption> choiceIterator = options.iterator();
                // With option values a, b, c and a stored value of b, the index is 1. A value
                // matching no option gives -1.
                int checkedIndex = 0;
                // Find the option matching the stored value, falling back to the setting's default
                while (true) {
                    if (!choiceIterator.hasNext()) {
                        checkedIndex = -1;
                        break;
                    }
                    String optionValue = choiceIterator.next().value;
                    ConfigStore configStore = settingsPanel.configStore;
                    String current = (String) ((LinkedHashMap) configStore.values).get(MathUtil.settingKey(setting));
                    if (current == null) {
                        current = configStore.defaultValue(setting);
                    }
                    if (kotlin.jvm.internal.Intrinsics.areEqual(optionValue, current)) {
                        break;
                    }
                    checkedIndex++;
                }
                com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(settingsPanel.context, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                String title = setting.title;
                dialogBuilder.setTitle(title);
                // Tag 1 routes the chosen row back through the settings panel; the default branch
                // uses 2 for the repository panel.
                DialogChoiceListener choiceListener = new DialogChoiceListener(setting, settingsPanel, valueLabel, 1);
                dialogBuilder.setSingleChoiceItems(labelArray, checkedIndex, choiceListener);
                dialogBuilder.setNegativeButton(17039360, null);
                dialogBuilder.show();
                return;
            default:
                // This is the same dialog as action 3. The current value comes from the repository
                // panel's settings model, with no default fallback in this method.
                ListChoiceSetting repoSetting = (ListChoiceSetting) targetValue;
                SettingsListBuilder repositoryPanel = (SettingsListBuilder) hostValue;
                TextView repoValueLabel = (TextView) dataValue;
                ArrayList<ListOption> repoOptions = repoSetting.options;
                ArrayList repoLabels = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(repoOptions, 10));
                Iterator<ListOption> repoOptionIterator = repoOptions.iterator();
                while (repoOptionIterator.hasNext()) {
                    ListOption repoOption = repoOptionIterator.next();
                    repoLabels.add(repoOption.label);
                }
                final String[] repoLabelArray = (String[]) repoLabels.toArray(new String[0]);
                Iterator<ListOption> repoChoiceIterator = repoSetting.options.iterator();
                int repoCheckedIndex = 0;
                while (true) {
                    if (!repoChoiceIterator.hasNext()) {
                        repoCheckedIndex = -1;
                        break;
                    } else if (kotlin.jvm.internal.Intrinsics.areEqual(repoChoiceIterator.next().value, repositoryPanel.settingsModel.getValue(repoSetting))) {
                        break;
                    } else {
                        repoCheckedIndex++;
                    }
                }
                com.google.android.material.dialog.MaterialAlertDialogBuilder repoDialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(repositoryPanel.activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                String repoTitle = repoSetting.title;
                repoDialogBuilder.setTitle(repoTitle);
                DialogChoiceListener repoChoiceListener = new DialogChoiceListener(repoSetting, repositoryPanel, repoValueLabel, 2);
                repoDialogBuilder.setSingleChoiceItems(repoLabelArray, repoCheckedIndex, repoChoiceListener);
                repoDialogBuilder.setNegativeButton(17039360, null);
                repoDialogBuilder.show();
                return;
        }
    }
}
