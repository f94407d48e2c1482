package Ali.Xanite;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 is a predicate that keeps keys not in excludedKeys. Any other mode parses one
 * "<key>\t<name>" line into the disc-format cache.
 */
public final class GameLibraryFilter implements Function1 {
    public final int mode;
    public final GameLibraryActivity activity;

    public GameLibraryFilter(GameLibraryActivity gameLibraryActivity, int i) {
        this.mode = i;
        this.activity = gameLibraryActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        final GameLibraryActivity gameLibraryActivity = this.activity;
        final String str = (String) obj;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(gameLibraryActivity, "this$0");
                Intrinsics.checkNotNullParameter(str, "it");
                return !gameLibraryActivity.excludedKeys.contains(str);
            default:
                // Each line is "<key>\t<ItemKind name>".
                Intrinsics.checkNotNullParameter(str, "line");
                int tabIndex = str.lastIndexOf('\t');
                // A tab at index 0 means an empty key, so the line is skipped. Example: "k1\tX"
                // splits at index 2 into key "k1" and name "X".
                if (tabIndex > 0 && tabIndex < str.length() - 1) {
                    String strSubstring = str.substring(0, tabIndex);
                    Intrinsics.checkNotNullExpressionValue(strSubstring, "substring(...)");
                    String strSubstring2 = str.substring(tabIndex + 1);
                    Intrinsics.checkNotNullExpressionValue(strSubstring2, "substring(...)");
                    Object result = null;
                    try {
                        // A name that is not an ItemKind throws. The failure is caught and the
                        // line is ignored, so entries already in discFormatCache stay.
                        result = DiscFormat.valueOf(strSubstring2);
                    } catch (Throwable th) {
                        result = kotlin.ResultKt.createFailure(th);
                    }
                    if (result instanceof kotlin.Result.Failure) {
                        result = null;
                    }
                    DiscFormat itemKind = (DiscFormat) result;
                    if (itemKind != null) {
                        gameLibraryActivity.discFormatCache.put(strSubstring, itemKind);
                    }
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
