/*
 * A FileFilter for File.listFiles that keeps regular files whose names start with prefix, matched
 * case-sensitively: prefix "log" accepts "log1.txt" but not "Log1.txt".
 */
package Ali.Xanite;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts regular files only; directories are rejected before the name is checked against prefix.
 */
public final class PrefixFileFilter implements FileFilter {

    public final String prefix;

    public PrefixFileFilter(final String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(final File file) {
        if (!file.isFile()) return false;
        String name = file.getName();
        if (!kotlin.text.StringsKt.startsWith(name, prefix, false)) return false;
        return true;
    }
}
