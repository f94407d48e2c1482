package Ali.Xanite;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One Function1 whose behavior is picked by kind: 0 annotates a native stack line, 1 forwards a
 * value to the UI thread, any other value parses one INI line.
 */
public final class TextLineProcessor implements Function1 {
    public final Object extra;
    public final Object source;
    public final int kind;

    /**
     * This constructor always selects the INI parser; source holds the current section and extra
     * collects section to key-value maps.
     */
    public TextLineProcessor(SettingsActivity settingsActivity, Ref.ObjectRef dialogRef, LinkedHashMap linkedHashMap) {
        this.kind = 2;
        this.source = dialogRef;
        this.extra = linkedHashMap;
    }

    @Override
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                // Annotates a stack line with the mapped library name and offset
                java.util.regex.Pattern linePattern = (java.util.regex.Pattern) source;
                Iterable regions = (List) extra;
                String line = (String) value;
                Intrinsics.checkNotNullParameter(line, "line");
                Matcher mr = linePattern.matcher(line);
                Intrinsics.checkNotNullExpressionValue(mr, "matcher(...)");
                Object next = null;
                // A line with no match is returned unchanged.
                java.util.regex.MatchResult it = mr.find(0) ? mr.toMatchResult() : null;
                if (it != null) {
                    String groupValues = it.group(2);
                    Intrinsics.checkNotNull(groupValues);
                    // Group 2 is read as hex; if it does not parse, the line is returned
                    // unchanged.
                    Long hexMatch = kotlin.text.StringsKt.toLongOrNull(groupValues, 16);
                    if (hexMatch != null) {
                        long pc = hexMatch;
                        for (Object element : regions) {
                            MemoryRegion region = (MemoryRegion) element;
                            // Region end is exclusive, and only the first matching region is used.
                            if (pc >= region.start && pc < region.end) {
                                next = element;
                                break;
                            }
                        }
                        MemoryRegion region2 = (MemoryRegion) next;
                        if (region2 == null) {
                            return line.concat("  (address not in any mapped library)");
                        }
                        String str = region2.path;
                        // Offset is pc minus region start plus file offset, e.g. start 0x7000,
                        // file offset 0x1000, pc 0x7420 gives +0x1420.
                        return line + "  " + kotlin.text.StringsKt.substringAfterLast(str, '/', str) + "+0x"
                                + Long.toHexString(pc - region2.start + region2.fileOffset);
                    }
                }
                return line;
            }
            case 1: {
                GameLibraryActivity gameLibraryActivity = (GameLibraryActivity) source;
                GameEntry gameEntry = (GameEntry) extra;
                int i4 = (Integer) value;
                byte[] bArr = GameLibraryActivity.MAGIC_BYTES;
                // The work is posted to the UI thread, so this call returns before it runs.
                gameLibraryActivity.runOnUiThread(new LibraryTask(gameLibraryActivity, i4, gameEntry, 2));
                return unit;
            }
            default: {
                // Parses one INI-style line: [section] headers and key=value pairs
                Ref.ObjectRef sectionRef = (Ref.ObjectRef) source;
                Map sections = (LinkedHashMap) extra;
                String rawLine = (String) value;
                List list = SettingsActivity.CACHED_ITEMS;
                Intrinsics.checkNotNullParameter(rawLine, "rawLine");
                int len = rawLine.length();
                int i3 = 0;
                boolean inQuote = false;
                boolean escaped = false;
                // Cut off a trailing # comment that is not inside quotes
                while (i3 < len) {
                    char c = rawLine.charAt(i3);
                    if (c != '\"' || escaped) {
                        if (c == '#' && !inQuote) {
                            rawLine = rawLine.substring(0, i3);
                            Intrinsics.checkNotNullExpressionValue(rawLine, "substring(...)");
                            break;
                        }
                        if (c == '\\' && inQuote && !escaped) {
                            escaped = true;
                        } else {
                            escaped = false;
                        }
                        i3++;
                    } else {
                        boolean inQuote2 = !inQuote;
                        escaped = false;
                        inQuote = inQuote2;
                        i3++;
                    }
                }
                String body = kotlin.text.StringsKt.trim((CharSequence) rawLine).toString();
                if (!kotlin.text.StringsKt.isBlank(body)) {
                    if (body.startsWith("[") && body.endsWith("]")) {
                        String substring = body.substring(1, body.length() - 1);
                        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                        sectionRef.element = kotlin.text.StringsKt.trim((CharSequence) substring).toString();
                    } else {
                        int eq = body.indexOf('=');
                        // A line with no '=' or one starting with '=' is dropped.
                        if (eq > 0) {
                            String substring2 = body.substring(0, eq);
                            Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
                            String lhs = kotlin.text.StringsKt.trim((CharSequence) substring2).toString();
                            String substring3 = body.substring(eq + 1);
                            Intrinsics.checkNotNullExpressionValue(substring3, "substring(...)");
                            String k = kotlin.text.StringsKt.trim((CharSequence) substring3).toString();
                            // Pairs with an empty key or empty value are skipped; a repeated key
                            // in a section overwrites the earlier value.
                            if (lhs.length() != 0 && k.length() != 0) {
                                // Before any section header the section key is whatever sectionRef
                                // already holds, which may be null.
                                Object obj = sectionRef.element;
                                Object obj2 = sections.get(obj);
                                if (obj2 == null) {
                                    obj2 = new LinkedHashMap();
                                    sections.put(obj, obj2);
                                }
                                ((Map) obj2).put(lhs, k);
                            }
                        }
                    }
                }
                return unit;
            }
        }
    }

    public TextLineProcessor(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.source = obj;
        this.extra = obj2;
    }
}
