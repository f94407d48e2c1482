/*
 * One comparator serves several sorts, and mode fixes both the element type and the order. An
 * element of the wrong type for the mode throws ClassCastException.
 */
package Ali.Xanite;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class SortOrderComparator implements Comparator {
    public final int mode;

    public SortOrderComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object first, Object second) {
        int result;
        switch (this.mode) {
            case 0:
                // The arguments are swapped, so newer files come first.
                result = kotlin.comparisons.ComparisonsKt.compareValues(((File) second).lastModified(), ((File) first).lastModified());
                break;
            case 1:
                String title = ((GameEntry) first).title;
                // Lowercasing under Locale.ROOT makes the order case-insensitive and independent
                // of the device language.
                Locale locale = Locale.ROOT;
                result = kotlin.comparisons.ComparisonsKt.compareValues(title.toLowerCase(locale),
                        ((GameEntry) second).title.toLowerCase(locale));
                break;
            case 2:
                // compareValues puts a null name before any non-null one.
                result = kotlin.comparisons.ComparisonsKt.compareValues(((DriverMetadata) first).name, ((DriverMetadata) second).name);
                break;
            case 3:
                // Unlike mode 1 and the default mode, this name order is case-sensitive, so
                // "Z.bin" sorts before "a.bin".
                result = kotlin.comparisons.ComparisonsKt.compareValues(((File) first).getName(), ((File) second).getName());
                break;
            case 4:
                String name = (String) first;
                List list = SettingsActivity.SORT_ORDER;
                // Ranks each name by its position in SORT_ORDER; a name missing from the list gets
                // -1 and sorts ahead of every listed name.
                return kotlin.comparisons.ComparisonsKt.compareValues(list.indexOf(name), list.indexOf((String) second));
            default:
                String text = (String) first;
                Locale rootLocale = Locale.ROOT;
                result = kotlin.comparisons.ComparisonsKt.compareValues(text.toLowerCase(rootLocale),
                        ((String) second).toLowerCase(rootLocale));
                break;
        }
        return result;
    }
}
