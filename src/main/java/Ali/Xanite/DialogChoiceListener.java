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
import java.util.LinkedHashMap;

/**
 * Dialog choice handler; type 0 reprocesses a game, 1 edits per-game config in memory, any other
 * value writes a global setting.
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final Object data;
    public final Object extra;
    public final Object owner;
    public final int type;

    public DialogChoiceListener(Object obj, Object obj2, Object obj3, int i) {
        this.type = i;
        this.owner = obj;
        this.data = obj2;
        this.extra = obj3;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        switch (type) {
            case 0: {
                GameLibraryActivity gameLibraryActivity = (GameLibraryActivity) owner;
                GameEntry game = (GameEntry) data;
                String outputName = (String) extra;
                byte[] bArr = GameLibraryActivity.MAGIC_BYTES;
                Intrinsics.checkNotNullParameter(gameLibraryActivity, "this$0");
                Intrinsics.checkNotNullParameter(game, "$game");
                Intrinsics.checkNotNullParameter(outputName, "$outputName");
                // The true flag is passed on a confirmed choice only.
                gameLibraryActivity.startConversion(game, outputName, true);
                break;
            }
            case 1: {
                ListChoiceSetting description = (ListChoiceSetting) owner;
                PerGameSettingsView perGameSettingsView = (PerGameSettingsView) data;
                TextView summary = (TextView) extra;
                // index must be a valid position in options; an out-of-range index throws here.
                ListOption option = (ListOption) description.options.get(index);
                ConfigStore configStore = perGameSettingsView.configStore;
                String str2 = option.value;
                configStore.getClass();
                Intrinsics.checkNotNullParameter(str2, "value");
                ((LinkedHashMap) configStore.values).put(MathUtil.settingKey(description), str2);
                summary.setText(option.label);
                // Notify listeners so dependent settings refresh
                ArrayList bindings = perGameSettingsView.bindings;
                // Size is read once, so bindings added while callbacks run are not invoked in this
                // pass.
                int size = bindings.size();
                int position = 0;
                while (position < size) {
                    Object obj = bindings.get(position);
                    position++;
                    ((Function0) obj).invoke();
                }
                dialog.dismiss();
                break;
            }
            default: {
                ListChoiceSetting description2 = (ListChoiceSetting) owner;
                SettingsListBuilder builder = (SettingsListBuilder) data;
                TextView summary2 = (TextView) extra;
                ListOption option2 = (ListOption) description2.options.get(index);
                SettingsRepository settingsRepository = builder.settingsModel;
                String str4 = option2.value;
                // The write and the changed flag are set under the repository lock so both become
                // visible together.
                synchronized (settingsRepository) {
                    Intrinsics.checkNotNullParameter(str4, "value");
                    SettingsDatabase settingsDatabase = (SettingsDatabase) settingsRepository.database;
                    if (settingsDatabase == null) {
                        // Choosing an option before the repository is opened throws instead of
                        // losing the value.
                        throw new IllegalStateException("SettingsRepository not open()ed");
                    }
                    settingsDatabase.putString(description2.section, description2.name, str4);
                    settingsRepository.dirty = true;
                }
                // The summary updates only after the write succeeded.
                summary2.setText(option2.label);
                dialog.dismiss();
                break;
            }
        }
    }
}
