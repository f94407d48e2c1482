package Ali.Xanite;

import java.io.File;
import java.io.FileFilter;

/**
 * Kinds 0 and 2 accept the same files, as do kinds 1 and 3. Kinds 0 to 3 never accept directories.
 */
public final class LogFileFilter implements FileFilter {
    public final int kind;

    public LogFileFilter(int i) {
        this.kind = i;
    }

    @Override
    public final boolean accept(File file) {
        int i = this.kind;
        int i5 = 0;
        switch (i) {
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
                int i7 = 0;
                while (true) {
                    if (i7 >= name.length()) {
                        i5 = 1;
                        break;
                    }
                    if (!Character.isDigit(name.charAt(i7))) {
                        break;
                    }
                    i7++;
                }
                return i5 != 0;
        }
    }
}
