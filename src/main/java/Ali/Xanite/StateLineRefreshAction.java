package Ali.Xanite;

import android.widget.TextView;

import app.settings.Setting;

/**
 * Wraps the status-line refresh as a callable. Each invoke() call refreshes textView for setting.
 */
public final class StateLineRefreshAction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public final PerGameSettingsView panel;
    public final Setting setting;
    public final TextView textView;

    public StateLineRefreshAction(PerGameSettingsView settingsPanel, Setting setting, TextView textView) {
        // The name and signature strings are metadata handed to the superclass; invoke() does not use
        // them.
        super(0, PerGameSettingsView.class, "refresh", "stateLine$refresh(LAli/Xanite/Xenia360GameSettings;Lxendroid/compose/settings/Setting;Landroid/widget/TextView;)V", 0);
        this.panel = settingsPanel;
        this.setting = setting;
        this.textView = textView;
    }

    @Override
    public final Object invoke() {
        PerGameSettingsView.updateStatus(this.panel, this.setting, this.textView);
        return kotlin.Unit.INSTANCE;
    }
}
