package Ali.Xanite;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Action 0 returns the private "xaniteog_prefs" preferences, and any other value returns the
 * console mode from Xbox360Library. Each call to invoke() fetches the value again.
 */
public final class PreferenceSupplier implements Function0 {
    public final int action;
    public final GameLibraryActivity activity;

    public PreferenceSupplier(GameLibraryActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                return activity.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE);
            default:
                return Xbox360Library.getConsoleMode(activity);
        }
    }
}
