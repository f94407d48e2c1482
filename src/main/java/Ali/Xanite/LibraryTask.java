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

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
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
                g4.h_2.e(readyFolderUri, "$readyFolderUri");
                // Checked again under the lock so only one thread reads the cache file. Once it is
                // loaded, later scans skip the lock here.
                if (!activity.discFormatCacheLoaded) {
                    synchronized (activity.discFormatCacheLock) {
                        if (!activity.discFormatCacheLoaded) {
                            File file = new File(activity.getFilesDir(), "disc_format_cache.tsv");
                            if (file.isFile()) {
                                try {
                                    d4.l_2.O(file, o4.a_2.a, new GameLibraryCallback(activity, 1));
                                } catch (Throwable error) {
                                    p5.d_2.m(error);
                                }
                            }
                            // Set even when the file is missing or unreadable, so a bad file is
                            // not re-read on every scan and the cache starts empty instead.
                            activity.discFormatCacheLoaded = true;
                        }
                    }
                }
                d1.a_2 rootFolder = d1.a_2.c(activity, readyFolderUri);
                // Each entry pairs a folder with its path relative to the root, e.g. "" for the
                // root and "A/B/" two levels down. removeLast makes the walk depth-first.
                ArrayDeque arrayDeque = new ArrayDeque();
                arrayDeque.add(new r3.d_2(rootFolder, ""));
                ArrayList arrayList = new ArrayList();
                HashSet hashSet = new HashSet();
                // Walk the folder tree and collect the supported game images.
                while (!arrayDeque.isEmpty()) {
                    r3.d_2 pending = (r3.d_2) arrayDeque.removeLast();
                    d1.a_2 folder = (d1.a_2) pending.b;
                    String str = (String) pending.c;
                    d1.a_2[] children;
                    try {
                        // A folder that cannot be listed counts as empty, so one unreadable folder
                        // does not end the whole scan.
                        children = folder.g();
                    } catch (Exception e) {
                        children = new d1.a_2[0];
                    }
                    for (d1.a_2 documentFile : children) {
                        String name = documentFile.d();
                        if (name != null) {
                            if (documentFile.e()) {
                                arrayDeque.add(new r3.d_2(documentFile, str + name + "/"));
                            } else if (documentFile.f()) {
                                Locale locale = Locale.ROOT;
                                String lowerCase = FileNames.lowerCase(locale, "ROOT", name, locale, "toLowerCase(...)");
                                String extension;
                                // Names ending in ".xiso.iso" are accepted whatever
                                // supportedExtensions holds. Other names need a non-empty
                                // extension that is in that set.
                                if (o4.n_2.e0(lowerCase, ".xiso.iso", false) || ((extension = o4.f_2.M0(lowerCase, '.', "")).length() > 0 && activity.supportedExtensions.contains(extension))) {
                                    Context context = documentFile.a;
                                    Uri documentUri = documentFile.b;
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
                                        p5.l_2.j(cursor);
                                    }
                                    Locale locale2 = Locale.ROOT;
                                    String baseName;
                                    // 9 is the length of ".xiso.iso", so the whole double suffix
                                    // is handled, not only ".iso".
                                    if (o4.n_2.e0(FileNames.lowerCase(locale2, "ROOT", name, locale2, "toLowerCase(...)"), ".xiso.iso", false)) {
                                        baseName = o4.f_2.n0(9, name);
                                    } else if (o4.f_2.l0(name, '.')) {
                                        baseName = o4.f_2.P0(name, '.', name);
                                    } else {
                                        baseName = name;
                                    }
                                    // Trailing bracket groups and the spaces before them are
                                    // removed, then runs of whitespace become one space: "Some
                                    // Game  (EU) [v1]" gives "Some Game".
                                    Pattern patternCompile = Pattern.compile("(\\s*(\\([^\\)]*\\)|\\[[^\\]]*\\]))+$");
                                    g4.h_2.d(patternCompile, "compile(...)");
                                    String stripped = patternCompile.matcher(baseName).replaceAll("");
                                    g4.h_2.d(stripped, "replaceAll(...)");
                                    Pattern patternCompile2 = Pattern.compile("\\s+");
                                    g4.h_2.d(patternCompile2, "compile(...)");
                                    String collapsed = patternCompile2.matcher(stripped).replaceAll(" ");
                                    g4.h_2.d(collapsed, "replaceAll(...)");
                                    String title = o4.f_2.S0(collapsed).toString();
                                    // A name made only of tags, e.g. "(Disc 1).iso", strips to
                                    // nothing, so the untagged base name is used instead.
                                    if (title.length() == 0) {
                                        title = o4.f_2.S0(baseName).toString();
                                    }
                                    Uri uri = documentFile.b;
                                    g4.h_2.d(uri, "getUri(...)");
                                    Uri uri2 = documentFile.b;
                                    g4.h_2.d(uri2, "getUri(...)");
                                    String lowerCase2 = name.toLowerCase(locale2);
                                    g4.h_2.d(lowerCase2, "toLowerCase(...)");
                                    DiscFormat discFormat;
                                    if (o4.n_2.e0(lowerCase2, ".iso", false) || o4.n_2.e0(lowerCase2, ".xiso", false)) {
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
                                            g4.h_2.d(lowerCase3, "toLowerCase(...)");
                                            if (o4.n_2.e0(lowerCase3, ".iso", false) || o4.n_2.e0(lowerCase3, ".xiso", false)) {
                                                try {
                                                    ParcelFileDescriptor descriptor = activity.getContentResolver().openFileDescriptor(uri2, "r");
                                                    if (descriptor != null) {
                                                        try {
                                                            discFormat = GameLibraryActivity.detectDiscFormat(descriptor);
                                                        } catch (Throwable error) {
                                                            p5.d_2.i(descriptor, error);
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
                    s3.n_2.e0(arrayList, new SortOrderComparator(1));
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
                                    Charset charset = o4.a_2.a;
                                    // One line per entry: key, tab, format name. The key already
                                    // holds a tab, so each line has three tab-separated fields:
                                    // uri, size, format.
                                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file2), charset), 8192);
                                    try {
                                        for (Object item : activity.discFormatCache.entrySet()) {
                                            Map.Entry entry = (Map.Entry) item;
                                            Object key = entry.getKey();
                                            g4.h_2.d(key, "component1(...)");
                                            String str4 = (String) key;
                                            Object value = entry.getValue();
                                            g4.h_2.d(value, "component2(...)");
                                            bufferedWriter.append((CharSequence) str4);
                                            bufferedWriter.append('\t');
                                            bufferedWriter.append((CharSequence) ((DiscFormat) value).name());
                                            bufferedWriter.append('\n');
                                        }
                                    } catch (Throwable error) {
                                        p5.d_2.i(bufferedWriter, error);
                                        throw error;
                                    }
                                    bufferedWriter.close();
                                    // Cleared only after a close without error. A failed write
                                    // leaves the flag as it was.
                                    activity.discFormatCacheDirty = false;
                                } catch (Throwable th2) {
                                    p5.d_2.m(th2);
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
                g4.h_2.e(activity3, "this$0");
                g4.h_2.e(game, "$game");
                ProgressBar progressBar = activity3.convertProgressBar;
                if (progressBar == null) {
                    g4.h_2.i("convertProgressBar");
                    throw null;
                }
                progressBar.setProgress(progress);
                TextView textView = activity3.loadingText;
                if (textView == null) {
                    g4.h_2.i("loadingText");
                    throw null;
                }
                textView.setText(activity3.getString(R.string.library_converting_game_percent, game.title, Integer.valueOf(progress)));
                return;
            case 3:
                b.n_2 registry = (b.n_2) this.receiver;
                int requestCode = this.code;
                Object oResult = ((e.a_2) this.argument).a;
                String key5 = (String) registry.a.get(requestCode);
                // No key for this request code, so the result is dropped.
                if (key5 == null) {
                    return;
                }
                d.e_2 callbackEntry = (d.e_2) registry.e.get(key5);
                d.b_2 callback = callbackEntry != null ? callbackEntry.a : null;
                // With no callback, the result is kept in registry.f under the key instead of
                // being delivered.
                if (callback == null) {
                    registry.g.remove(key5);
                    registry.f.put(key5, oResult);
                    return;
                } else {
                    // The callback runs only if the key was still in registry.d, so it fires at
                    // most once for each time the key is there.
                    if (registry.d.remove(key5)) {
                        callback.a(oResult);
                        return;
                    }
                    return;
                }
            // Kind 4 reports the send failure as a result for requestCode, with result code 0 and
            // the exception as an extra under the intent-sender action.
            case 4:
                b.n_2 registry2 = (b.n_2) this.receiver;
                int requestCode2 = this.code;
                IntentSender.SendIntentException exception = (IntentSender.SendIntentException) this.argument;
                registry2.a(requestCode2, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception));
                return;
            // Any other kind forwards code and argument to owner.d.
            default:
                f5.o_2 owner = (f5.o_2) this.receiver;
                int value2 = this.code;
                Object obj = this.argument;
                ((q1.c_2) owner.d).l(value2, obj);
                return;
        }
    }
}
