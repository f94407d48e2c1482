/*
 * Filters directory listings by kind. Kinds 0 and 2 accept regular files named "session-…", and
 * kinds 1 and 3 accept regular files named "crash-…" or "native-crash-…". Any other kind keeps
 * only all-digit names.
 */
package Ali.Xanite;

import java.io.File;
import java.io.FileFilter;

public final class LogFileFilter implements FileFilter {
    public final int kind;

    public LogFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        boolean allDigits = false;
        switch (kind) {
            case 0:
                return file.isFile() && file.getName().startsWith("session-");
            case 1:
                return file.isFile() && (file.getName().startsWith("crash-") || file.getName().startsWith("native-crash-"));
            case 2:
                return file.isFile() && file.getName().startsWith("session-");
            case 3:
                return file.isFile() && (file.getName().startsWith("crash-") || file.getName().startsWith("native-crash-"));
            default:
                // Accepts names made only of digits
                String name = file.getName();
                int charIndex = 0;
                while (true) {
                    if (charIndex >= name.length()) {
                        allDigits = true;
                        break;
                    }
                    if (!Character.isDigit(name.charAt(charIndex))) {
                        break;
                    }
                    charIndex++;
                }
                return allDigits;
        }
    }
}
