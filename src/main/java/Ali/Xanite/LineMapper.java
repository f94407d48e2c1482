/*
 * Maps one value per call, with the conversion chosen by kind. Kind 0 parses a memory map line
 * into a MemoryRegion, or null. Kind 1 tests for an executable, path-backed mapping. Kinds 2 and 6
 * trim a string, and kinds 3 and 8 test its length. Kind 4 and the default case format a byte as
 * two lowercase hex digits, kind 5 tests for a regular file, and kind 7 always throws.
 */
package Ali.Xanite;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each kind selects one unrelated conversion in invoke, and the kind never changes after construction.
 */
public final class LineMapper implements kotlin.jvm.functions.Function1 {
    public final int kind;

    public LineMapper(int kind) {
        this.kind = kind;
    }

    /**
     * This constructor ignores the activity and fixes kind at 7.
     */
    public LineMapper(XboxLiveActivity activity) {
        this.kind = 7;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0: {
                // Parses a memory map line: "start-end perms offset dev inode path"
                String trimmed = kotlin.text.StringsKt.trim((CharSequence) input).toString();
                // The line is split on runs of whitespace after trimming, so consecutive spaces
                // never make empty fields, and a line with no whitespace becomes one field.
                Pattern pattern = Pattern.compile("\\s+");
                Matcher matcher = pattern.matcher(trimmed);
                List fields;
                if (!matcher.find()) {
                    fields = java.util.Collections.singletonList(trimmed.toString());
                } else {
                    ArrayList parts = new ArrayList<>(10);
                    int start = 0;
                    do {
                        parts.add(trimmed.subSequence(start, matcher.start()).toString());
                        start = matcher.end();
                    } while (matcher.find());
                    parts.add(trimmed.subSequence(start, trimmed.length()).toString());
                    fields = parts;
                }
                // At least six fields are needed. The path is every field from index 5 on,
                // rejoined with single spaces, so a path containing spaces survives: "7f00-7f10
                // r-xp 00001000 fd:01 42 /data/my game.so" gives "/data/my game.so".
                if (fields.size() >= 6) {
                    List range = kotlin.text.StringsKt.split((CharSequence) fields.get(0), new char[]{'-'}, false, 0);
                    // The address field must split on '-' into exactly two parts.
                    if (range.size() == 2) {
                        String path = String.join(" ", fields.subList(5, fields.size()));
                        // Anonymous mappings and bracketed names such as [heap] are dropped,
                        // because the path must start with '/'.
                        if (path.startsWith("/")) {
                            Long startAddress = kotlin.text.StringsKt.toLongOrNull((String) range.get(0), 16);
                            if (startAddress == null) {
                                return null;
                            }
                            long startValue = startAddress.longValue();
                            Long endAddress = kotlin.text.StringsKt.toLongOrNull((String) range.get(1), 16);
                            if (endAddress == null) {
                                return null;
                            }
                            long endValue = endAddress.longValue();
                            // An unparsable offset falls back to 0, while an unparsable start or
                            // end rejects the whole line. In the example above, start is 0x7f00,
                            // end is 0x7f10 and offset is 0x1000.
                            Long offset = kotlin.text.StringsKt.toLongOrNull((String) fields.get(2), 16);
                            return new MemoryRegion(startValue, endValue, offset != null ? offset.longValue() : 0L, path);
                        }
                    }
                }
                return null;
            }
            case 1: {
                // Executable mapping ("--x" permissions) backed by a path
                String rest = kotlin.text.StringsKt.substringAfter((String) input, ' ', "");
                String permissions = kotlin.text.StringsKt.substringBefore(rest, ' ', rest);
                if (permissions.length() >= 3 && permissions.charAt(2) == 'x' && kotlin.text.StringsKt.contains((String) input, '/', false)) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
            case 2:
                return kotlin.text.StringsKt.trim((CharSequence) input).toString();
            case 3:
                // Kind 3 accepts strings of two or more characters, while kind 8 below accepts any
                // non-empty string.
                return Boolean.valueOf(((String) input).length() >= 2);
            case 4:
                // Masking with 255 turns a signed byte into 0 to 255, so (byte) -1 prints as "ff".
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) input).byteValue() & 255)}, 1));
            case 5:
                return Boolean.valueOf(((File) input).isFile());
            case 6:
                return kotlin.text.StringsKt.trim((CharSequence) input).toString();
            case 7:
                // The argument type of this variant is not available; every call fails.
                if (input == null) {
                    throw null;
                }
                throw new ClassCastException();
            case 8:
                return Boolean.valueOf(((String) input).length() > 0);
            default:
                // The Byte is formatted directly here; %x renders a negative Byte as its unsigned
                // 8-bit value, so -1 also gives "ff".
                Object[] args = new Object[1];
                args[0] = (Byte) input;
                return String.format("%02x", Arrays.copyOf(args, 1));
        }
    }
}
