/*
 * Runs one of three jobs for GameLibraryActivity, chosen by kind, with code and argument holding
 * that job's data. Kind 0 loads the on-disk disc-format cache once, walks the chosen folder tree,
 * builds a sorted list of GameEntry objects, prunes and rewrites the cache, then posts a kind 1
 * task to the UI thread. Kind 1 installs that list only if its scan number still equals the
 * activity's scanGeneration, so results of superseded scans are dropped. Kind 2 updates the
 * conversion progress bar and text with a percentage. Here the cache map and dirty flag are used
 * only while holding discFormatCacheLock.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public final class LibraryTask implements Runnable {
    /**
     * 0 scans, 1 delivers a result, 2 shows progress; any other value makes run do nothing.
     */
    public final int kind;
    /**
     * Scan generation for kinds 0 and 1, progress percent for kind 2.
     */
    public final int code;
    public final Object receiver;
    public final Object argument;

    /**
     * For kind 2, receiver must be a GameLibraryActivity, code the percent to show and argument a
     * GameEntry, since run casts them so.
     */
    public LibraryTask(Object receiver, int code, Object argument, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.code = code;
        this.argument = argument;
    }

    /**
     * Kind 0 scans the folder at uri on the calling thread. generation, the scan's number, is
     * passed on to the kind 1 result.
     */
    public LibraryTask(GameLibraryActivity activity, Uri uri, int generation) {
        this.kind = 0;
        this.receiver = activity;
        this.argument = uri;
        this.code = generation;
    }

    /**
     * Result carrier; games replaces the activity's scannedGames only if generation is still
     * current when it runs.
     */
    public LibraryTask(int generation, GameLibraryActivity activity, ArrayList games) {
        this.kind = 1;
        this.code = generation;
        this.receiver = activity;
        this.argument = games;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                GameLibraryActivity activity = (GameLibraryActivity) this.receiver;
                Uri readyFolderUri = (Uri) this.argument;
                int scanId = this.code;
                // Double-checked: the unlocked test skips the lock once loaded, and the locked
                // test keeps two scans from both reading the file.
                if (!activity.discFormatCacheLoaded) {
                    synchronized (activity.discFormatCacheLock) {
                        if (!activity.discFormatCacheLoaded) {
                            File file = new File(activity.getFilesDir(), "disc_format_cache.tsv");
                            if (file.isFile()) {
                                try {
                                    // Each line of the file is handed to GameLibraryFilter built
                                    // with 1; read errors are swallowed.
                                    kotlin.io.FilesKt.forEachLine(file, StandardCharsets.UTF_8, new GameLibraryFilter(activity, 1));
                                } catch (Throwable error) {
                                    kotlin.ResultKt.createFailure(error);
                                }
                            }
                            // Set even if reading failed, so a damaged file is not read again; the
                            // scan then works with whatever entries were added before the failure.
                            activity.discFormatCacheLoaded = true;
                        }
                    }
                }
                DocumentFile rootFolder = DocumentFile.fromTreeUri(activity, readyFolderUri);
                ArrayDeque pendingFolders = new ArrayDeque();
                // Each queued pair holds a folder and its path relative to the root, ending in a
                // slash; the root uses the empty prefix, so Game.iso in subfolder A gets the path
                // A/Game.iso.
                pendingFolders.add(new Pair(rootFolder, ""));
                ArrayList games = new ArrayList();
                HashSet seenKeys = new HashSet();
                // Walk the folder tree and collect the supported game images.
                while (!pendingFolders.isEmpty()) {
                    // removeLast makes the walk depth-first; the order does not matter because
                    // games are sorted afterwards.
                    Pair pending = (Pair) pendingFolders.removeLast();
                    DocumentFile folder = (DocumentFile) pending.getFirst();
                    String folderPath = (String) pending.getSecond();
                    DocumentFile[] children;
                    try {
                        children = folder.listFiles();
                    } catch (Exception e) {
                        // A folder that cannot be listed is treated as empty instead of failing
                        // the whole scan.
                        children = new DocumentFile[0];
                    }
                    for (DocumentFile child : children) {
                        String name = child.getName();
                        // Entries without a name are skipped, neither descended into nor listed.
                        if (name != null) {
                            if (child.isDirectory()) {
                                pendingFolders.add(new Pair(child, folderPath + name + "/"));
                            } else if (child.isFile()) {
                                Locale locale = Locale.ROOT;
                                String lowerName = name.toLowerCase(locale);
                                String extension;
                                // A name matches if it ends in .xiso.iso or its lowercased text
                                // after the last dot is in supportedExtensions; a name with no
                                // dot, or ending in a dot, gives an empty extension and is
                                // rejected.
                                if (StringsKt.endsWith(lowerName, ".xiso.iso", false) || ((extension = StringsKt.substringAfterLast(lowerName, '.', "")).length() > 0 && activity.supportedExtensions.contains(extension))) {
                                    Uri documentUri = child.getUri();
                                    ContentResolver contentResolver = activity.getContentResolver();
                                    long size = 0L;
                                    Cursor cursor = null;
                                    try {
                                        // Reads the provider's _size column; size stays 0 when the
                                        // query fails, returns null, has no row or holds null, and
                                        // that 0 then goes into the cache key and the GameEntry.
                                        cursor = contentResolver.query(documentUri, new String[]{"_size"}, null, null, null);
                                        if (cursor.moveToFirst() && !cursor.isNull(0)) {
                                            size = cursor.getLong(0);
                                        }
                                    } catch (Exception e) {
                                        Log.w("DocumentFile", "Failed query: " + e);
                                    } finally {
                                        if (cursor != null) cursor.close();
                                    }
                                    String baseName;
                                    // Dropping 9 characters removes the whole .xiso.iso suffix, so
                                    // Game.xiso.iso gives Game rather than Game.xiso; other names
                                    // lose only their last extension.
                                    if (StringsKt.endsWith(lowerName, ".xiso.iso", false)) {
                                        baseName = StringsKt.dropLast(name, 9);
                                    } else if (name.indexOf('.') >= 0) {
                                        baseName = StringsKt.substringBeforeLast(name, '.', name);
                                    } else {
                                        baseName = name;
                                    }
                                    // Removes a trailing run of parenthesized or bracketed tags
                                    // with their leading spaces, then collapses whitespace and
                                    // trims: Game (USA) [v1.1].iso becomes Game, while a tag
                                    // followed by other text, as in Game (USA) Extra, stays.
                                    Pattern tagPattern = Pattern.compile("(\\s*(\\([^\\)]*\\)|\\[[^\\]]*\\]))+$");
                                    String stripped = tagPattern.matcher(baseName).replaceAll("");
                                    Pattern spacePattern = Pattern.compile("\\s+");
                                    String collapsed = spacePattern.matcher(stripped).replaceAll(" ");
                                    String title = StringsKt.trim((CharSequence) collapsed).toString();
                                    // A name made only of tags, such as (Disc 1), strips to empty,
                                    // so the trimmed base name (Disc 1) is used instead.
                                    if (title.length() == 0) {
                                        title = StringsKt.trim((CharSequence) baseName).toString();
                                    }
                                    DiscFormat discFormat;
                                    if (StringsKt.endsWith(lowerName, ".iso", false) || StringsKt.endsWith(lowerName, ".xiso", false)) {
                                        // Keying on URI plus size means a file replaced by one of
                                        // a different size misses the cache and is probed again; a
                                        // key is the URI, a tab, then the size such as 4096.
                                        String cacheKey = documentUri + "\t" + String.valueOf(size);
                                        // Recorded before the lookup so that every image seen in
                                        // this scan, hit or miss, survives the pruning below.
                                        seenKeys.add(cacheKey);
                                        synchronized (activity.discFormatCacheLock) {
                                            discFormat = (DiscFormat) activity.discFormatCache.get(cacheKey);
                                        }
                                        if (discFormat == null) {
                                            if (StringsKt.endsWith(lowerName, ".iso", false) || StringsKt.endsWith(lowerName, ".xiso", false)) {
                                                try {
                                                    // Opens the document read-only to detect its format;
                                                    // the descriptor is closed on success and on
                                                    // failure, and an Exception or a null descriptor
                                                    // yields UNKNOWN_ISO.
                                                    ParcelFileDescriptor descriptor = activity.getContentResolver().openFileDescriptor(documentUri, "r");
                                                    if (descriptor != null) {
                                                        try {
                                                            discFormat = GameLibraryActivity.detectDiscFormat(descriptor);
                                                        } catch (Throwable error) {
                                                            descriptor.close();
                                                            throw error;
                                                        }
                                                        descriptor.close();
                                                    } else {
                                                        discFormat = DiscFormat.UNKNOWN_ISO;
                                                    }
                                                } catch (Exception unused) {
                                                    discFormat = DiscFormat.UNKNOWN_ISO;
                                                }
                                            } else {
                                                discFormat = DiscFormat.OTHER;
                                            }
                                            synchronized (activity.discFormatCacheLock) {
                                                // Stores and marks the cache dirty only when the
                                                // value differs from what is held for this key.
                                                if (activity.discFormatCache.get(cacheKey) != discFormat) {
                                                    activity.discFormatCache.put(cacheKey, discFormat);
                                                    activity.discFormatCacheDirty = true;
                                                }
                                            }
                                        }
                                    } else {
                                        // Other supported extensions are not probed and never
                                        // enter the cache, so their keys are not in seenKeys and
                                        // play no part in pruning.
                                        discFormat = DiscFormat.OTHER;
                                    }
                                    games.add(new GameEntry(title, documentUri, folderPath + name, size, discFormat, null));
                                }
                            }
                        }
                    }
                }
                // Sorted with SortOrderComparator(1); lists of zero or one game skip sorting.
                if (games.size() > 1) {
                    Collections.sort(games, new SortOrderComparator(1));
                }
                synchronized (activity.discFormatCacheLock) {
                    if (activity.discFormatCacheLoaded) {
                        // dirty combines changes made by this scan's probes with any removals
                        // below.
                        boolean dirty = activity.discFormatCacheDirty;
                        // Drop cached formats of images that were not found in this scan.
                        Iterator it = activity.discFormatCache.keySet().iterator();
                        while (it.hasNext()) {
                            if (!seenKeys.contains(it.next())) {
                                it.remove();
                                dirty = true;
                            }
                        }
                        if (dirty) {
                            File cacheFile = new File(activity.getFilesDir(), "disc_format_cache.tsv");
                            // An empty cache deletes the file instead of writing an empty one.
                            if (activity.discFormatCache.isEmpty()) {
                                cacheFile.delete();
                                activity.discFormatCacheDirty = false;
                            } else {
                                try {
                                    File parentFile = cacheFile.getParentFile();
                                    if (parentFile != null) {
                                        parentFile.mkdirs();
                                    }
                                    Charset charset = StandardCharsets.UTF_8;
                                    // Each line is the key, a tab and the enum name; because the
                                    // key holds its own tab, a line has three fields: URI, size
                                    // and format name.
                                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cacheFile), charset), 8192);
                                    try {
                                        for (Object item : activity.discFormatCache.entrySet()) {
                                            Map.Entry entry = (Map.Entry) item;
                                            Object key = entry.getKey();
                                            String cacheKey = (String) key;
                                            Object value = entry.getValue();
                                            writer.append((CharSequence) cacheKey);
                                            writer.append('\t');
                                            writer.append((CharSequence) ((DiscFormat) value).name());
                                            writer.append('\n');
                                        }
                                    } catch (Throwable error) {
                                        // Closes the writer before rethrowing to the outer catch,
                                        // which swallows the error, so discFormatCacheDirty is not
                                        // cleared when writing fails.
                                        writer.close();
                                        throw error;
                                    }
                                    writer.close();
                                    activity.discFormatCacheDirty = false;
                                } catch (Throwable error) {
                                    kotlin.ResultKt.createFailure(error);
                                }
                            }
                        }
                    }
                }
                // The list goes to the UI thread as a kind 1 task carrying the same scan number.
                activity.runOnUiThread(new LibraryTask(scanId, activity, games));
                return;
            case 1:
                int resultScanId = this.code;
                GameLibraryActivity resultActivity = (GameLibraryActivity) this.receiver;
                ArrayList resultGames = (ArrayList) this.argument;
                // Results whose number no longer equals scanGeneration are discarded, leaving the
                // loading state and the shown list as they are.
                if (resultScanId == resultActivity.scanGeneration) {
                    resultActivity.setLoadingState(null, false);
                    resultActivity.scannedGames = resultGames;
                    resultActivity.refreshGameList();
                }
                return;
            case 2:
                GameLibraryActivity progressActivity = (GameLibraryActivity) this.receiver;
                int progress = this.code;
                GameEntry game = (GameEntry) this.argument;
                ProgressBar progressBar = progressActivity.convertProgressBar;
                // Both views are lateinit; using them before they are set throws an
                // uninitialized-property exception.
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("convertProgressBar");
                    throw null;
                }
                progressBar.setProgress(progress);
                TextView loadingText = progressActivity.loadingText;
                if (loadingText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loadingText");
                    throw null;
                }
                // Shows the game's title and the percent from code, such as 42, in the converting
                // message.
                loadingText.setText(progressActivity.getString(R.string.library_converting_game_percent, game.title, Integer.valueOf(progress)));
                return;
        }
    }
}
