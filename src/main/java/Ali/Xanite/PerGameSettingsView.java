/*
 * Builds the widgets for one game's settings screen and keeps that game's overrides in a
 * ConfigStore scoped to gameKey. Each setting gets a label block and a status line; descriptionFor
 * fills the status through updateStatus, records a StateLineRefreshAction in bindings and puts a
 * long-click listener on the row. The status reads overridden when the store holds a value for the
 * setting's key, otherwise it shows the inherited value. save writes the store only when dirty is
 * true.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.ConfigManager;
import app.settings.ListChoiceSetting;
import app.settings.ListOption;
import app.settings.Setting;

import config.ConfigStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class PerGameSettingsView {
    /**
     * Gets one StateLineRefreshAction for each status line made by descriptionFor, in creation
     * order.
     */
    public final ArrayList bindings;
    public final ConfigStore configStore;
    public final Context context;
    public boolean dirty;
    public final String gameKey;

    public PerGameSettingsView(String gameKey, Context context) {
        this.context = context;
        this.gameKey = gameKey;
        Context applicationContext = context.getApplicationContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Built from the application context rather than the passed one, and scoped to this
        // gameKey.
        this.configStore = new ConfigStore(new ConfigManager(applicationContext), gameKey);
        this.bindings = new ArrayList();
    }

    /**
     * Presence of the key, not its value, decides the overridden state: a stored empty string
     * still counts as an override.
     */
    public static final void updateStatus(PerGameSettingsView perGameSettingsView, Setting setting, TextView textView) {
        ConfigStore configStore = perGameSettingsView.configStore;
        Context context = perGameSettingsView.context;
        if (((LinkedHashMap) configStore.values).containsKey(setting.getKey())) {
            textView.setText(context.getString(R.string.x360_per_game_overridden));
            textView.setTextColor(FileUtils.resolveColor(context, R.attr.xenraAccent));
            return;
        }
        String value = configStore.defaultValue(setting);
        // For list settings the inherited raw value is replaced by the label of the first option
        // whose value equals it; with options low/Low and high/High and a default of high, High is
        // shown. With no matching label and an empty value, (default) is shown; other settings
        // show the raw default as is.
        if (setting instanceof ListChoiceSetting) {
            Object obj;
            Iterator it = ((ListChoiceSetting) setting).options.iterator();
            while (true) {
                if (it.hasNext()) {
                    obj = it.next();
                    if (kotlin.jvm.internal.Intrinsics.areEqual(((ListOption) obj).value, value)) {
                        break;
                    }
                } else {
                    obj = null;
                    break;
                }
            }
            ListOption listOption = (ListOption) obj;
            String str;
            // An option that matches but has a null label also falls through to the empty-value
            // check.
            if (listOption != null && (str = listOption.label) != null) {
                value = str;
            } else if (value.length() == 0) {
                value = "(default)";
            }
        }
        textView.setText(context.getString(R.string.x360_per_game_inherited, value));
        textView.setTextColor(FileUtils.resolveColor(context, R.attr.xenraTextMuted));
    }

    public final LinearLayout newItem() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        // Orientation 1 is vertical; in the params, -1 and -2 are MATCH_PARENT width and
        // WRAP_CONTENT height.
        linearLayout.setOrientation(1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = dpToPx(14);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    public final int dpToPx(int dp) {
        // The product is truncated toward zero, not rounded: at density 2.75, 14 dp gives 38.5 and
        // returns 38.
        return (int) (dp * this.context.getResources().getDisplayMetrics().density);
    }

    public final LinearLayout newRow(int bottomMarginDp) {
        LinearLayout linearLayout = new LinearLayout(this.context);
        // Orientation 0 is horizontal, with children centered vertically; the bottom margin is
        // given in dp and converted here.
        linearLayout.setOrientation(0);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = dpToPx(bottomMarginDp);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    public final void save() {
        // Nothing is written unless dirty is true; a write failure is caught and logged with the
        // game key, never thrown to the caller.
        if (this.dirty) {
            Object result = null;
            try {
                this.configStore.write();
                result = kotlin.Unit.INSTANCE;
            } catch (Throwable th) {
                result = kotlin.ResultKt.createFailure(th);
            }
            Throwable error = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
            if (error != null) {
                Log.e("Xenia360GameSettings", "Failed to write per-game config for ".concat(this.gameKey), error);
            }
        }
    }

    public final TextView descriptionFor(final Setting setting, final LinearLayout linearLayout) {
        TextView textView = new TextView(this.context);
        textView.setTextSize(11.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = dpToPx(2);
        textView.setLayoutParams(layoutParams);
        // Filled right away so the line is correct before any binding refresh runs.
        updateStatus(this, setting, textView);
        final StateLineRefreshAction stateLineRefreshAction = new StateLineRefreshAction(this, setting, textView);
        this.bindings.add(stateLineRefreshAction);
        // The long-click goes on the passed row, not on the new TextView, and its listener gets
        // the same setting and status line.
        linearLayout.setLongClickable(true);
        linearLayout.setOnLongClickListener(new ProfileLongClickListener(this, setting, textView));
        return textView;
    }

    public final LinearLayout labelBlock(String title, String description) {
        Context context = this.context;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        // Width 0 with weight 1 makes the block take the row space left after its siblings,
        // keeping 12 dp at its end.
        ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        marginLayoutParams.setMarginEnd(dpToPx(12));
        linearLayout.setLayoutParams(marginLayoutParams);
        TextView textView = new TextView(context);
        textView.setText(title);
        Context context2 = textView.getContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
        textView.setTextColor(FileUtils.resolveColor(context2, R.attr.xenraText));
        textView.setTextSize(14.0f);
        linearLayout.addView(textView);
        // isBlank is true for empty or whitespace-only text, so such a description adds no second
        // line.
        if (!kotlin.text.StringsKt.isBlank(description)) {
            TextView descriptionView = new TextView(context);
            descriptionView.setText(description);
            Context context3 = descriptionView.getContext();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context3, "getContext(...)");
            descriptionView.setTextColor(FileUtils.resolveColor(context3, R.attr.xenraTextMuted));
            descriptionView.setTextSize(11.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.topMargin = dpToPx(2);
            descriptionView.setLayoutParams(layoutParams);
            linearLayout.addView(descriptionView);
        }
        return linearLayout;
    }
}
