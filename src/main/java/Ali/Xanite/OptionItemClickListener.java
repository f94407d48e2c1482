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
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(setting, "$field");
        // The clicked position indexes options directly, so the list must be in dropdown order.
        // The value is only staged in overrides under the field's key.
        activity.overrides.put(setting.key, ((SettingOption) setting.options.get(position)).value);
    }
}
