package Ali.Xanite;

import android.view.View;
import android.widget.AdapterView;
import kotlin.jvm.internal.Intrinsics;

public final class OptionItemClickListener implements AdapterView.OnItemClickListener {
   
    public final PerGameSettingsActivity activity;

    public final SettingField setting;

    public OptionItemClickListener(PerGameSettingsActivity perGameSettingsActivity, SettingField settingField) {
        this.activity = perGameSettingsActivity;
        this.setting = settingField;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        int flags = PerGameSettingsActivity.NO_FLAGS;
        PerGameSettingsActivity perGameSettingsActivity = this.activity;
        Intrinsics.checkNotNullParameter(perGameSettingsActivity, "this$0");
        SettingField settingField = this.setting;
        Intrinsics.checkNotNullParameter(settingField, "$field");
        // The clicked position indexes options directly, so the list must be in dropdown order.
        // The value is only staged in pendingValues under the field's key.
        perGameSettingsActivity.overrides.put(settingField.key, ((SettingOption) settingField.options.get(position)).value);
    }
}
