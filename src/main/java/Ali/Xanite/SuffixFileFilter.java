package Ali.Xanite;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts regular files only; directories are rejected before the name is checked against suffix.
 */
public final class SuffixFileFilter implements FileFilter {

    public final String suffix;

    public SuffixFileFilter(final String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean accept(final File file) {
        if (!file.isFile()) return false;
        String name = file.getName();
        if (!kotlin.text.StringsKt.startsWith(name, suffix, false)) return false;
        return true;
    }
}
