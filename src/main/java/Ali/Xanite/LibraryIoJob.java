/*
 * Does the blocking file-system work for the 360 library and returns plain results. scan lists one
 * folder and sorts each child into a GameEntry by its shape and extension. It wraps the outcome in
 * LibraryScanOutcome, so callers can tell a missing, unreadable or permission-blocked folder apart
 * from an empty one. titleId runs GameSettingsLoader's step synchronously on the calling thread.
 */
package Ali.Xanite;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import games.GameFormat;
import kotlin.Unit;
import metadata.GameMetadataSource;
import metadata.PackageHeader;
import xbox360.GameEntry;

/**
 * The blocking file work of the Xbox 360 library: scan() lists the games of the 360 games folder,
 * titleId() reads one game's title id (GameSettingsLoader's label 4).
 */
public final class LibraryIoJob {
    public final Context context;
    /**
     * Null when built with the one-argument constructor, which is enough for scan.
     */
    public final GameEntry entry;

    public LibraryIoJob(Context context) {
        this(context, null);
    }

    public LibraryIoJob(Context context, GameEntry entry) {
        this.context = context;
        this.entry = entry;
    }

    /** The stored title id unless it is blank or zero, else the one in the game's header. */
    public String titleId() {
        // invokeSuspend is called directly with Unit, so the work runs on the caller's thread and
        // should be called off the main thread.
        return (String) new GameSettingsLoader(entry, null, null, 4).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * One entry per game in the folder, sorted by title: an STFS package, a folder named by a
     * title id (its packages), a disc image (.iso, its .data beside it), a folder holding
     * default.xex, or a loose .xex. Other files are skipped.
     */
    public LibraryScanOutcome scan() {
        String path = Xbox360Library.getGamesFolderPath(context);
        if (path == null) return LibraryScanOutcome.NoFolder.INSTANCE;
        File[] children = new File(path).listFiles();
        if (children == null) {
            // listFiles gives null when the folder can't be listed. On API 30 and later without
            // all-files access, that missing permission is reported; otherwise the folder counts
            // as unreadable.
            boolean needsAllFiles = Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager();
            return needsAllFiles ? LibraryScanOutcome.NeedsAllFiles.INSTANCE : LibraryScanOutcome.Unreadable.INSTANCE;
        }
        ArrayList<GameEntry> games = new ArrayList<>();
        for (File child : children) {
            String name = child.getName();
            String lower = name.toLowerCase(Locale.ROOT);
            // Disc-image side files are skipped before any other test, so a "Game.data" never
            // becomes an entry of its own.
            if (lower.endsWith(".data")) continue;
            // In a folder, default.xex wins over the name. A folder "ABCDEF01" holding default.xex
            // becomes an XEX_FOLDER titled "ABCDEF01"; without it, it becomes an STFS_FOLDER whose
            // title id is the upper-cased name. Other folders are skipped.
            if (child.isDirectory()) {
                File xex = new File(child, "default.xex");
                if (xex.isFile()) {
                    games.add(new GameEntry(name, xex.getPath(), GameEntry.Kind.XEX_FOLDER, null, GameFormat.XEX_FOLDER, null));
                } else if (name.matches("[0-9A-Fa-f]{8}")) {
                    games.add(new GameEntry(name, child.getPath(), GameEntry.Kind.STFS_FOLDER, name.toUpperCase(Locale.ROOT), GameFormat.STFS_FOLDER, null));
                }
            } else if (lower.endsWith(".iso")) {
                // Cutting four characters drops the extension whatever its case: "Game.ISO"
                // becomes "Game".
                games.add(new GameEntry(name.substring(0, name.length() - 4), child.getPath(), GameEntry.Kind.ISO, null, GameFormat.ISO, null));
            } else if (lower.endsWith(".xex")) {
                games.add(new GameEntry(name.substring(0, name.length() - 4), child.getPath(), GameEntry.Kind.XEX, null, GameFormat.XEX, null));
            } else {
                // Anything else is probed as a package; a null header means it is not one, and the
                // file is skipped.
                PackageHeader header = GameMetadataSource.readPackageHeader(child.getPath());
                if (header != null) {
                    String title = header.displayName.isEmpty() ? name : header.displayName;
                    games.add(new GameEntry(title, child.getPath(), GameEntry.Kind.STFS, header.titleId, GameFormat.STFS, null));
                }
            }
        }
        // The sort ignores case and is stable, so titles that differ only in case keep listFiles'
        // order, which is itself unspecified.
        Collections.sort(games, (a, b) -> a.title.compareToIgnoreCase(b.title));
        return new GameListResult(games);
    }
}
