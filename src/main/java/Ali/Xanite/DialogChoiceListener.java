/*
 * Answers taps in three kinds of dialog, chosen by type, with owner, data and extra holding that
 * dialog's objects. Type 0 confirms a game conversion. Type 1 stores the chosen list option in a
 * per-game ConfigStore and then runs every refresh binding. Any other type writes the option into
 * the shared SettingsRepository under its lock. Both list branches use the tapped index to pick
 * the option, show its label as the summary, and dismiss the dialog.
 */
package Ali.Xanite;

import android.content.DialogInterface;
import android.widget.TextView;

import config.ConfigStore;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import repository.SettingsRepository;
import app.settings.ListChoiceSetting;
import app.settings.ListOption;
import app.settings.SettingsDatabase;
import app.util.MathUtil;

import java.util.ArrayList;

/**
 * The fields are untyped so that one class can serve all three dialogs; each branch casts them, so
 * objects of the wrong class for a type throw ClassCastException on the first tap.
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final Object data;
    public final Object extra;
    public final Object owner;
    public final int type;

    public DialogChoiceListener(Object owner, Object data, Object extra, int type) {
        this.type = type;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        switch (type) {
            case 0: {
                GameLibraryActivity gameLibraryActivity = (GameLibraryActivity) owner;
                GameEntry game = (GameEntry) data;
                String outputName = (String) extra;
                Intrinsics.checkNotNullParameter(gameLibraryActivity, "this$0");
                Intrinsics.checkNotNullParameter(game, "$game");
                Intrinsics.checkNotNullParameter(outputName, "$outputName");
                // The index is ignored because this is a single confirm button; the conversion
                // starts with its third argument set to true.
                gameLibraryActivity.startConversion(game, outputName, true);
                break;
            }
            case 1: {
                ListChoiceSetting setting = (ListChoiceSetting) owner;
                PerGameSettingsView perGameSettingsView = (PerGameSettingsView) data;
                TextView summary = (TextView) extra;
                // The index is the row position the dialog reports, and it must lie within
                // options, or get throws.
                ListOption option = setting.options.get(index);
                ConfigStore configStore = perGameSettingsView.configStore;
                String value = option.value;
                configStore.getClass();
                Intrinsics.checkNotNullParameter(value, "value");
                // The key comes from MathUtil.settingKey for this setting, so a later choice for
                // the same setting replaces the earlier value.
                configStore.values.put(MathUtil.settingKey(setting), value);
                summary.setText(option.label);
                // Notify listeners so dependent settings refresh
                ArrayList bindings = perGameSettingsView.bindings;
                // The size is read once before the loop, so bindings added during an invoke do not
                // run in this pass.
                int size = bindings.size();
                int position = 0;
                while (position < size) {
                    Object binding = bindings.get(position);
                    position++;
                    ((Function0) binding).invoke();
                }
                // The dialog is dismissed only after all bindings have run, so a binding that
                // throws leaves it open.
                dialog.dismiss();
                break;
            }
            default: {
                ListChoiceSetting setting = (ListChoiceSetting) owner;
                SettingsListBuilder builder = (SettingsListBuilder) data;
                TextView summaryView = (TextView) extra;
                ListOption choice = setting.options.get(index);
                SettingsRepository settingsRepository = builder.settingsModel;
                String value = choice.value;
                // The lock keeps the open check, the write and the dirty flag together for other
                // code that synchronizes on the same repository.
                synchronized (settingsRepository) {
                    Intrinsics.checkNotNullParameter(value, "value");
                    SettingsDatabase settingsDatabase = settingsRepository.database;
                    // Choosing an option before the repository is opened throws, which leaves the
                    // summary unchanged and the dialog open.
                    if (settingsDatabase == null) {
                        throw new IllegalStateException("SettingsRepository not open()ed");
                    }
                    settingsDatabase.putString(setting.section, setting.name, value);
                    // dirty is set after the write and inside the lock, so a reader holding the
                    // same lock never sees the flag before the value is stored.
                    settingsRepository.dirty = true;
                }
                summaryView.setText(choice.label);
                dialog.dismiss();
                break;
            }
        }
    }
}
