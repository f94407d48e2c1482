package Ali.Xanite;

import android.view.View;
import android.widget.AdapterView;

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
        g4.Intrinsics.e(perGameSettingsActivity, "this$0");
        SettingField settingField = this.setting;
        g4.Intrinsics.e(settingField, "$field");
        // The clicked position indexes options directly, so the list must be in dropdown order.
        // The value is only staged in pendingValues under the field's key.
        perGameSettingsActivity.pendingValues.put(settingField.key, ((SettingOption) settingField.options.get(position)).value);
    }
}
