package Ali.Xanite;

import kotlin.jvm.functions.Function1;

/**
 * Mode 0 is a predicate that keeps keys not in excludedKeys. Any other mode parses one
 * "<key>\t<name>" line into the disc-format cache.
 */
public final class GameLibraryFilter implements Function1 {
    public final int mode;
    public final GameLibraryActivity activity;

    public GameLibraryFilter(GameLibraryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        final String text = (String) obj;
        switch (mode) {
            case 0:
                return !activity.excludedKeys.contains(text);
            default:
                // Each line is "<key>\t<DiscFormat name>".
                int tabIndex = text.lastIndexOf('\t');
                // A tab at index 0 means an empty key, so the line is skipped. Example: "k1\tX"
                // splits at index 2 into key "k1" and name "X".
                if (tabIndex > 0 && tabIndex < text.length() - 1) {
                    String key = text.substring(0, tabIndex);
                    String formatName = text.substring(tabIndex + 1);
                    Object result = null;
                    try {
                        // A name that is not a DiscFormat throws. The failure is caught and the
                        // line is ignored, so entries already in discFormatCache stay.
                        result = DiscFormat.valueOf(formatName);
                    } catch (Throwable th) {
                        result = kotlin.ResultKt.createFailure(th);
                    }
                    if (result instanceof kotlin.Result.Failure) {
                        result = null;
                    }
                    DiscFormat format = (DiscFormat) result;
                    if (format != null) {
                        activity.discFormatCache.put(key, format);
                    }
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
