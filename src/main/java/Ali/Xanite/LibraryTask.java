package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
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

/**
 * One Runnable for several jobs, chosen by kind. What code, receiver and argument mean depends on
 * kind. Each case casts them to the types it expects, so a mismatched pair throws
 * ClassCastException.
 */
public final class LibraryTask implements Runnable {
    public final int kind;
    public final int code;
    public final Object receiver;
    public final Object argument;

    /**
     * General form. The caller picks kind, so receiver and argument must fit that case's casts.
     */
    public LibraryTask(Object obj, int i, Object obj2, int i2) {
        this.kind = i2;
        this.receiver = obj;
        this.code = i;
        this.argument = obj2;
    }

    /**
     * Kind 0 scans the folder at uri on the calling thread. i is the scan generation, which is
     * passed on to the kind 1 result.
     */
    public LibraryTask(GameLibraryActivity gameLibraryActivity, Uri uri, int i) {
        this.kind = 0;
        this.receiver = gameLibraryActivity;
        this.argument = uri;
        this.code = i;
    }

    /**
     * Kind 1 hands a finished scan's list to the activity and is posted to the UI thread.
     */
    public LibraryTask(int i, GameLibraryActivity gameLibraryActivity, ArrayList games) {
        this.kind = 1;
        this.code = i;
        this.receiver = gameLibraryActivity;
        this.argument = games;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                GameLibraryActivity activity = (GameLibraryActivity) this.receiver;
                Uri readyFolderUri = (Uri) this.argument;
                int scanId = this.code;
                Intrinsics.checkNotNullParameter(readyFolderUri, "$readyFolderUri");
                // Checked again under the lock so only one thread reads the cache file. Once it is
                // loaded, later scans skip the lock here.
                if (!activity.discFormatCacheLoaded) {
                    synchronized (activity.discFormatCacheLock) {
                        if (!activity.discFormatCacheLoaded) {
                            File file = new File(activity.getFilesDir(), "disc_format_cache.tsv");
                            if (file.isFile()) {
                                try {
                                    kotlin.io.FilesKt.forEachLine(file, StandardCharsets.UTF_8, new GameLibraryFilter(activity, 1));
                                } catch (Throwable error) {
                                    kotlin.ResultKt.createFailure(error);
                                }
                            }
                            // Set even when the file is missing or unreadable, so a bad file is
                            // not re-read on every scan and the cache starts empty instead.
                            activity.discFormatCacheLoaded = true;
                        }
                    }
                }
                DocumentFile rootFolder = DocumentFile.fromTreeUri(activity, readyFolderUri);
                // Each entry pairs a folder with its path relative to the root, e.g. "" for the
                // root and "A/B/" two levels down. removeLast makes the walk depth-first.
                ArrayDeque arrayDeque = new ArrayDeque();
                arrayDeque.add(new Pair(rootFolder, ""));
                ArrayList arrayList = new ArrayList();
                HashSet hashSet = new HashSet();
                // Walk the folder tree and collect the supported game images.
                while (!arrayDeque.isEmpty()) {
                    Pair pending = (Pair) arrayDeque.removeLast();
                    DocumentFile folder = (DocumentFile) pending.getFirst();
                    String str = (String) pending.getSecond();
                    DocumentFile[] children;
                    try {
                        // A folder that cannot be listed counts as empty, so one unreadable folder
                        // does not end the whole scan.
                        children = folder.listFiles();
                    } catch (Exception e) {
                        children = new DocumentFile[0];
                    }
                    for (DocumentFile documentFile : children) {
                        String name = documentFile.getName();
                        if (name != null) {
                            if (documentFile.isDirectory()) {
                                arrayDeque.add(new Pair(documentFile, str + name + "/"));
                            } else if (documentFile.isFile()) {
                                Locale locale = Locale.ROOT;
                                String lowerCase = name.toLowerCase(locale);
                                String extension;
                                // Names ending in ".xiso.iso" are accepted whatever
                                // supportedExtensions holds. Other names need a non-empty
                                // extension that is in that set.
                                if (StringsKt.endsWith(lowerCase, ".xiso.iso", false) || ((extension = StringsKt.substringAfterLast(lowerCase, '.', "")).length() > 0 && activity.supportedExtensions.contains(extension))) {
                                    Context context = activity;
                                    Uri documentUri = documentFile.getUri();
                                    ContentResolver contentResolver = context.getContentResolver();
                                    // Stays 0 when the query fails or the size column is null. The
                                    // cursor is released in finally either way.
                                    long size = 0L;
                                    Cursor cursor = null;
                                    try {
                                        cursor = contentResolver.query(documentUri, new String[]{"_size"}, null, null, null);
                                        if (cursor.moveToFirst() && !cursor.isNull(0)) {
                                            size = cursor.getLong(0);
                                        }
                                    } catch (Exception e) {
                                        Log.w("DocumentFile", "Failed query: " + e);
                                    } finally {
                                        if (cursor != null) cursor.close();
                                    }
                                    Locale locale2 = Locale.ROOT;
                                    String baseName;
                                    // 9 is the length of ".xiso.iso", so the whole double suffix
                                    // is handled, not only ".iso".
                                    if (StringsKt.endsWith(name.toLowerCase(locale2), ".xiso.iso", false)) {
                                        baseName = StringsKt.dropLast(name, 9);
                                    } else if (name.indexOf('.') >= 0) {
                                        baseName = StringsKt.substringBeforeLast(name, '.', name);
                                    } else {
                                        baseName = name;
                                    }
                                    // Trailing bracket groups and the spaces before them are
                                    // removed, then runs of whitespace become one space: "Some
                                    // Game  (EU) [v1]" gives "Some Game".
                                    Pattern patternCompile = Pattern.compile("(\\s*(\\([^\\)]*\\)|\\[[^\\]]*\\]))+$");
                                    Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
                                    String stripped = patternCompile.matcher(baseName).replaceAll("");
                                    Intrinsics.checkNotNullExpressionValue(stripped, "replaceAll(...)");
                                    Pattern patternCompile2 = Pattern.compile("\\s+");
                                    Intrinsics.checkNotNullExpressionValue(patternCompile2, "compile(...)");
                                    String collapsed = patternCompile2.matcher(stripped).replaceAll(" ");
                                    Intrinsics.checkNotNullExpressionValue(collapsed, "replaceAll(...)");
                                    String title = StringsKt.trim((CharSequence) collapsed).toString();
                                    // A name made only of tags, e.g. "(Disc 1).iso", strips to
                                    // nothing, so the untagged base name is used instead.
                                    if (title.length() == 0) {
                                        title = StringsKt.trim((CharSequence) baseName).toString();
                                    }
                                    Uri uri = documentFile.getUri();
                                    Intrinsics.checkNotNullExpressionValue(uri, "getUri(...)");
                                    Uri uri2 = documentFile.getUri();
                                    Intrinsics.checkNotNullExpressionValue(uri2, "getUri(...)");
                                    String lowerCase2 = name.toLowerCase(locale2);
                                    Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                                    DiscFormat discFormat;
                                    if (StringsKt.endsWith(lowerCase2, ".iso", false) || StringsKt.endsWith(lowerCase2, ".xiso", false)) {
                                        // Size is part of the key, so a file replaced in place
                                        // with a different size is probed again. Every key seen is
                                        // recorded for the pruning below.
                                        String cacheKey = uri2 + "\t" + String.valueOf(size);
                                        hashSet.add(cacheKey);
                                        synchronized (activity.discFormatCacheLock) {
                                            discFormat = (DiscFormat) activity.discFormatCache.get(cacheKey);
                                        }
                                        // The probe runs outside the lock so a slow file read does
                                        // not hold up other users of the cache.
                                        if (discFormat == null) {
                                            String lowerCase3 = name.toLowerCase(locale2);
                                            Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                                            if (StringsKt.endsWith(lowerCase3, ".iso", false) || StringsKt.endsWith(lowerCase3, ".xiso", false)) {
                                                try {
                                                    ParcelFileDescriptor descriptor = activity.getContentResolver().openFileDescriptor(uri2, "r");
                                                    if (descriptor != null) {
                                                        try {
                                                            discFormat = GameLibraryActivity.detectDiscFormat(descriptor);
                                                        } catch (Throwable error) {
                                                            descriptor.close();
                                                            throw error;
                                                        }
                                                        descriptor.close();
                                                    } else {
                                                        // Unreadable images stay in the list as UNKNOWN_ISO
                                                        // rather than being dropped, and that value is
                                                        // cached like any other result.
                                                        discFormat = DiscFormat.UNKNOWN_ISO;
                                                    }
                                                } catch (Exception unused) {
                                                    discFormat = DiscFormat.UNKNOWN_ISO;
                                                }
                                            } else {
                                                discFormat = DiscFormat.OTHER;
                                            }
                                            // The dirty flag is raised only for a real change, so
                                            // storing the same value again does not force a
                                            // rewrite.
                                            synchronized (activity.discFormatCacheLock) {
                                                if (activity.discFormatCache.get(cacheKey) != discFormat) {
                                                    activity.discFormatCache.put(cacheKey, discFormat);
                                                    activity.discFormatCacheDirty = true;
                                                }
                                            }
                                        }
                                    } else {
                                        // Other supported extensions are not probed and never
                                        // enter the cache, so their keys are not in hashSet and
                                        // play no part in pruning.
                                        discFormat = DiscFormat.OTHER;
                                    }
                                    arrayList.add(new GameEntry(title, uri, str + name, size, discFormat, null));
                                }
                            }
                        }
                    }
                }
                if (arrayList.size() > 1) {
                    Collections.sort(arrayList, new SortOrderComparator(1));
                }
                // Pruning and writing happen under one lock, so the file matches a single
                // consistent state of the map.
                synchronized (activity.discFormatCacheLock) {
                    if (activity.discFormatCacheLoaded) {
                        boolean dirty = activity.discFormatCacheDirty;
                        // Drop cached formats of images that were not found in this scan.
                        Iterator it = activity.discFormatCache.keySet().iterator();
                        while (it.hasNext()) {
                            if (!hashSet.contains(it.next())) {
                                it.remove();
                                dirty = true;
                            }
                        }
                        if (dirty) {
                            File file2 = new File(activity.getFilesDir(), "disc_format_cache.tsv");
                            // An empty map deletes the file instead of leaving an empty one
                            // behind.
                            if (activity.discFormatCache.isEmpty()) {
                                file2.delete();
                                activity.discFormatCacheDirty = false;
                            } else {
                                try {
                                    File parentFile = file2.getParentFile();
                                    if (parentFile != null) {
                                        parentFile.mkdirs();
                                    }
                                    Charset charset = StandardCharsets.UTF_8;
                                    // One line per entry: key, tab, format name. The key already
                                    // holds a tab, so each line has three tab-separated fields:
                                    // uri, size, format.
                                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file2), charset), 8192);
                                    try {
                                        for (Object item : activity.discFormatCache.entrySet()) {
                                            Map.Entry entry = (Map.Entry) item;
                                            Object key = entry.getKey();
                                            Intrinsics.checkNotNullExpressionValue(key, "component1(...)");
                                            String str4 = (String) key;
                                            Object value = entry.getValue();
                                            Intrinsics.checkNotNullExpressionValue(value, "component2(...)");
                                            bufferedWriter.append((CharSequence) str4);
                                            bufferedWriter.append('\t');
                                            bufferedWriter.append((CharSequence) ((DiscFormat) value).name());
                                            bufferedWriter.append('\n');
                                        }
                                    } catch (Throwable error) {
                                        bufferedWriter.close();
                                        throw error;
                                    }
                                    bufferedWriter.close();
                                    // Cleared only after a close without error. A failed write
                                    // leaves the flag as it was.
                                    activity.discFormatCacheDirty = false;
                                } catch (Throwable th2) {
                                    kotlin.ResultKt.createFailure(th2);
                                }
                            }
                        }
                    }
                }
                // The scan id travels with the list so the UI side can discard it if a newer scan
                // has started.
                activity.runOnUiThread(new LibraryTask(scanId, activity, arrayList));
                return;
            case 1:
                int scanId2 = this.code;
                GameLibraryActivity activity2 = (GameLibraryActivity) this.receiver;
                ArrayList uiGames = (ArrayList) this.argument;
                // A scan that finishes after a newer one has started is ignored, so stale results
                // never replace the current list.
                if (scanId2 == activity2.scanGeneration) {
                    activity2.setLoadingState(null, false);
                    activity2.scannedGames = uiGames;
                    activity2.refreshGameList();
                }
                return;
            // Kind 2 reports conversion progress. code sets both the bar and the percent text
            // shown with the game title.
            case 2:
                GameLibraryActivity activity3 = (GameLibraryActivity) this.receiver;
                int progress = this.code;
                GameEntry game = (GameEntry) this.argument;
                Intrinsics.checkNotNullParameter(activity3, "this$0");
                Intrinsics.checkNotNullParameter(game, "$game");
                ProgressBar progressBar = activity3.convertProgressBar;
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("convertProgressBar");
                    throw null;
                }
                progressBar.setProgress(progress);
                TextView textView = activity3.loadingText;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loadingText");
                    throw null;
                }
                textView.setText(activity3.getString(R.string.library_converting_game_percent, game.title, Integer.valueOf(progress)));
                return;
        }
    }
}
