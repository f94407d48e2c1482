/*
 * A Function1 with three behaviours chosen by kind, where source and extra hold each behaviour's
 * inputs. Kind 0 annotates a stack-trace line with a library name and file offset, using a pattern
 * and a list of MemoryRegion ranges. Kind 1 posts a progress value to the UI thread as a
 * LibraryTask. Kind 2, which the SettingsActivity constructor always selects, parses one INI line
 * into a LinkedHashMap of section maps and keeps the current section in a shared ObjectRef across
 * calls, so lines must arrive in file order.
 */
package Ali.Xanite;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public final class TextLineProcessor implements Function1 {
    public final Object extra;
    public final Object source;
    public final int kind;

    /**
     * This constructor fixes kind 2, with sectionRef as source and sections as extra.
     */
    public TextLineProcessor(SettingsActivity activity, Ref.ObjectRef sectionRef, LinkedHashMap sections) {
        this.kind = 2;
        this.source = sectionRef;
        this.extra = sections;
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
                Matcher matcher = linePattern.matcher(line);
                Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                Object found = null;
                // find(0) searches from the start for the first match only, and group 2 of that
                // match is parsed as a hex address.
                java.util.regex.MatchResult match = matcher.find(0) ? matcher.toMatchResult() : null;
                if (match != null) {
                    String address = match.group(2);
                    Intrinsics.checkNotNull(address);
                    // A group that is not valid hex, or that overflows a long, gives null, and the
                    // line is returned unchanged.
                    Long parsedAddress = kotlin.text.StringsKt.toLongOrNull(address, 16);
                    if (parsedAddress != null) {
                        long pc = parsedAddress;
                        for (Object element : regions) {
                            MemoryRegion region = (MemoryRegion) element;
                            // Regions are half-open [start, end), and the first matching region in
                            // list order wins.
                            if (pc >= region.start && pc < region.end) {
                                found = element;
                                break;
                            }
                        }
                        MemoryRegion foundRegion = (MemoryRegion) found;
                        if (foundRegion == null) {
                            return line.concat("  (address not in any mapped library)");
                        }
                        String libraryPath = foundRegion.path;
                        // For pc 0x7000a010, start 0x70000000 and fileOffset 0x2000, the suffix is
                        // "+0xc010"; a path with no '/' is used whole as the name.
                        return line + "  " + kotlin.text.StringsKt.substringAfterLast(libraryPath, '/', libraryPath) + "+0x"
                                + Long.toHexString(pc - foundRegion.start + foundRegion.fileOffset);
                    }
                }
                return line;
            }
            case 1: {
                GameLibraryActivity gameLibraryActivity = (GameLibraryActivity) source;
                GameEntry gameEntry = (GameEntry) extra;
                int progress = (Integer) value;
                // The progress may arrive on any thread, so it is posted with runOnUiThread and
                // the type 2 LibraryTask runs on the main thread.
                gameLibraryActivity.runOnUiThread(new LibraryTask(gameLibraryActivity, progress, gameEntry, 2));
                return unit;
            }
            default: {
                // Parses one INI-style line: [section] headers and key=value pairs
                Ref.ObjectRef sectionRef = (Ref.ObjectRef) source;
                Map sections = (LinkedHashMap) extra;
                String rawLine = (String) value;
                Intrinsics.checkNotNullParameter(rawLine, "rawLine");
                int len = rawLine.length();
                int index = 0;
                boolean inQuote = false;
                boolean escaped = false;
                // Cut off a trailing # comment that is not inside quotes
                while (index < len) {
                    char c = rawLine.charAt(index);
                    if (c != '\"' || escaped) {
                        if (c == '#' && !inQuote) {
                            rawLine = rawLine.substring(0, index);
                            Intrinsics.checkNotNullExpressionValue(rawLine, "substring(...)");
                            break;
                        }
                        if (c == '\\' && inQuote && !escaped) {
                            escaped = true;
                        } else {
                            escaped = false;
                        }
                        index++;
                    } else {
                        boolean toggledQuote = !inQuote;
                        escaped = false;
                        inQuote = toggledQuote;
                        index++;
                    }
                }
                // Lines that are blank or hold only a comment end here with nothing changed.
                String body = kotlin.text.StringsKt.trim((CharSequence) rawLine).toString();
                if (!kotlin.text.StringsKt.isBlank(body)) {
                    // A header only needs '[' at the start and ']' at the end, and the name inside
                    // is trimmed, so "[ Video ]" sets the section "Video".
                    if (body.startsWith("[") && body.endsWith("]")) {
                        String header = body.substring(1, body.length() - 1);
                        Intrinsics.checkNotNullExpressionValue(header, "substring(...)");
                        // The section stays in sectionRef for all following lines until the next
                        // header; keys that come before any header go under sectionRef's initial
                        // element.
                        sectionRef.element = kotlin.text.StringsKt.trim((CharSequence) header).toString();
                    } else {
                        int eq = body.indexOf('=');
                        // eq > 0 rejects lines with no '=' and lines whose trimmed text starts
                        // with '=', since their key would be empty.
                        if (eq > 0) {
                            String keyText = body.substring(0, eq);
                            Intrinsics.checkNotNullExpressionValue(keyText, "substring(...)");
                            String key = kotlin.text.StringsKt.trim((CharSequence) keyText).toString();
                            // Only the first '=' splits the line, so "a=b=c" stores key "a" with
                            // value "b=c"; quotes stay in the value and only whitespace is
                            // trimmed.
                            String valueText = body.substring(eq + 1);
                            Intrinsics.checkNotNullExpressionValue(valueText, "substring(...)");
                            String entryValue = kotlin.text.StringsKt.trim((CharSequence) valueText).toString();
                            // An empty key or value is dropped, so a line like "name =" adds
                            // nothing.
                            if (key.length() != 0 && entryValue.length() != 0) {
                                Object section = sectionRef.element;
                                // A section's map is created with its first key, so a header with
                                // no keys never appears in sections; a repeated key overwrites its
                                // value but keeps its original position.
                                Object entries = sections.get(section);
                                if (entries == null) {
                                    entries = new LinkedHashMap();
                                    sections.put(section, entries);
                                }
                                ((Map) entries).put(key, entryValue);
                            }
                        }
                    }
                }
                return unit;
            }
        }
    }

    /**
     * The caller chooses kind here and must pass a source and extra of the classes that the chosen
     * branch casts to.
     */
    public TextLineProcessor(int kind, Object source, Object extra) {
        this.kind = kind;
        this.source = source;
        this.extra = extra;
    }
}
