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
    public final int compare(Object obj, Object obj2) {
        int result;
        switch (this.mode) {
            case 0:
                // The arguments are swapped compared with the other cases, which reverses the
                // order by modification time.
                result = kotlin.comparisons.ComparisonsKt.compareValues(((File) obj2).lastModified(), ((File) obj).lastModified());
                break;
            case 1:
                String title = ((GameEntry) obj).title;
                // Lowercasing with Locale.ROOT keeps the order the same on every device language.
                Locale locale = Locale.ROOT;
                result = kotlin.comparisons.ComparisonsKt.compareValues(title.toLowerCase(locale),
                        ((GameEntry) obj2).title.toLowerCase(locale));
                break;
            case 2:
                result = kotlin.comparisons.ComparisonsKt.compareValues(((DriverMetadata) obj).name, ((DriverMetadata) obj2).name);
                break;
            case 3:
                result = kotlin.comparisons.ComparisonsKt.compareValues(((File) obj).getName(), ((File) obj2).getName());
                break;
            case 4:
                String str = (String) obj;
                List list = SettingsActivity.SORT_ORDER;
                // Strings missing from SORT_ORDER get index -1, so they sort ahead of all listed
                // ones and compare equal to each other.
                return kotlin.comparisons.ComparisonsKt.compareValues(list.indexOf(str), list.indexOf((String) obj2));
            default:
                String str2 = (String) obj;
                Locale rootLocale = Locale.ROOT;
                result = kotlin.comparisons.ComparisonsKt.compareValues(str2.toLowerCase(rootLocale),
                        ((String) obj2).toLowerCase(rootLocale));
                break;
        }
        return result;
    }
}
