/*
 * Describes one game in the library as an immutable value whose identity rests on three of its six
 * fields.
 */
package xbox360;

import games.GameFormat;

/**
 * One game found in the Xbox 360 games folder: its title, the path the core opens, how it is
 * stored, the title id when known (null until read from the file), its format and the file name
 * of its cached icon (null when it has none).
 */
public final class GameEntry {
    /** How a game is stored in the folder; the delete removes each kind's files. */
    public enum Kind {
        STFS,
        STFS_FOLDER,
        ISO,
        XEX_FOLDER,
        XEX
    }

    public final String title;
    public final String path;
    public final Kind kind;
    public final String titleId;
    public final GameFormat format;
    public final String iconFileName;

    public GameEntry(String title, String path, Kind kind, String titleId, GameFormat format, String iconFileName) {
        this.title = title;
        this.path = path;
        this.kind = kind;
        this.titleId = titleId;
        this.format = format;
        this.iconFileName = iconFileName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GameEntry)) return false;
        GameEntry entry = (GameEntry) other;
        // Identity is title, path and kind only, so an entry before its title id is read equals
        // the same entry after; format and icon are ignored too.
        return title.equals(entry.title) && path.equals(entry.path) && kind == entry.kind;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals compares, so equal entries always hash
        // alike; a null title or path throws here, as it does in equals.
        return (title.hashCode() * 31 + path.hashCode()) * 31 + kind.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out format and icon.
        return "GameEntry(title=" + title + ", path=" + path + ", kind=" + kind + ", titleId=" + titleId + ")";
    }
}
