package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.ActionSpec;
import collections.CollectionsKt;
import collections.MapFactory;
import app.settings.ConfigManager;
import helpers.ErrorLogger;
import repository.SettingsRepository;
import runtime.Intrinsics;
import strings.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Builds the views for rows on the settings screen and holds the preference store and repository
 * that back them.
 */
public final class SettingsListBuilder {
    public static final Object CATEGORIES;
    public static final Set TOUCH_OVERLAY_KEYS;
    public boolean searchActive;
    public String searchQuery;
    public final SettingsActivity activity;
    public final ConfigManager prefStore;
    public final SettingsRepository settingsModel;

    public SettingsListBuilder(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
        // The config store is built on the application context, which outlives this activity.
        Context applicationContext = settingsActivity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        ConfigManager configManager = new ConfigManager(applicationContext);
        this.prefStore = configManager;
        // The repository is given the same ConfigManager instance, so both read and write one
        // store.
        SettingsRepository settingsRepository = new SettingsRepository(0);
        settingsRepository.store = configManager;
        this.settingsModel = settingsRepository;
    }

    /**
     * The cast truncates toward zero. For example, 10 dp at density 2.625 gives 26.25, which
     * becomes 26 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * this.activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Creates a horizontal row with children centred vertically. It fills the parent's width and
     * wraps its content's height.
     */
    public final LinearLayout createSpacedRow(int bottomMarginDp) {
        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = dpToPx(bottomMarginDp);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    /**
     * Creates a vertical title block. With width 0 and weight 1 it takes whatever row width the
     * other children leave, and keeps 12 dp clear at its end.
     */
    public final LinearLayout createLabeledRow(String title, String summary) {
        SettingsActivity settingsActivity = this.activity;
        LinearLayout linearLayout = new LinearLayout(settingsActivity);
        linearLayout.setOrientation(1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layoutParams.setMarginEnd(dpToPx(12));
        linearLayout.setLayoutParams(layoutParams);
        TextView textView = new TextView(settingsActivity);
        textView.setText(title);
        Context context = textView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        textView.setTextColor(FileUtils.resolveColor(context, R.attr.xenraText));
        textView.setTextSize(14.0f);
        linearLayout.addView(textView);
        // The muted summary line is added only when the summary is neither null nor blank, so a
        // title-only row has one child.
        if (!StringUtils.isNullOrBlank(summary)) {
            TextView textView2 = new TextView(settingsActivity);
            textView2.setText(summary);
            Context context2 = textView2.getContext();
            Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
            textView2.setTextColor(FileUtils.resolveColor(context2, R.attr.xenraTextMuted));
            textView2.setTextSize(11.0f);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams2.topMargin = dpToPx(2);
            textView2.setLayoutParams(layoutParams2);
            linearLayout.addView(textView2);
        }
        return linearLayout;
    }

    static {
        // Maps each settings category to its section names, in the order listed. MAINTENANCE holds
        // only "Logging", and AUDIO holds only "APU".
        SettingsCategory settingsCategory = SettingsCategory.VIDEO;
        List listOf = CollectionsKt.listOf((Object[]) new String[]{"Video", "Display", "UI"});
        SettingsCategory settingsCategory2 = SettingsCategory.AUDIO;
        List listOf2 = ErrorLogger.singletonList("APU");
        SettingsCategory settingsCategory3 = SettingsCategory.SYSTEM;
        List listOf3 = CollectionsKt.listOf((Object[]) new String[]{"Kernel", "CPU", "XConfig", "Memory", "Storage", "Content", "General"});
        SettingsCategory settingsCategory4 = SettingsCategory.RENDERING;
        List listOf4 = CollectionsKt.listOf((Object[]) new String[]{"GPU", "Vulkan"});
        SettingsCategory settingsCategory5 = SettingsCategory.INPUT;
        List listOf5 = CollectionsKt.listOf((Object[]) new String[]{"Controller", "HID"});
        SettingsCategory settingsCategory6 = SettingsCategory.MAINTENANCE;
        CATEGORIES = MapFactory.of(new ActionSpec[]{new ActionSpec(settingsCategory, listOf), new ActionSpec(settingsCategory2, listOf2), new ActionSpec(settingsCategory3, listOf3), new ActionSpec(settingsCategory4, listOf4), new ActionSpec(settingsCategory5, listOf5), new ActionSpec(settingsCategory6, ErrorLogger.singletonList("Logging"))});
        // An immutable single-key set, so adding to it throws.
        Set singleton = Collections.singleton("show_touch_overlay");
        Intrinsics.checkNotNullExpressionValue(singleton, "singleton(...)");
        TOUCH_OVERLAY_KEYS = singleton;
    }
}
