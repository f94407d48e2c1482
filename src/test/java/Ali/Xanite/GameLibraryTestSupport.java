/*
 * Helpers for Robolectric tests of GameLibraryActivity. setUp registers FolderDocumentsProvider
 * under its authority, so tree and document URIs built from that authority resolve. It also starts
 * a CoverServer over a covers folder and publishes its base URL in a system property. Other
 * helpers build games folders on external storage from minimal disc images, hand-made PNGs and
 * plain files. The rest drive the activity: answering its folder picker, blocking on its executor
 * and main looper until the loading and converting flags clear, and walking view trees to find
 * tiles, dialogs and text rows. Call setUp before using any tree URI, and call await before
 * asserting on background results.
 */
package Ali.Xanite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import coverserver.CoverServer;
import documents.FolderDocumentsProvider;

/** Shared set-up of the library tests: the host's documents provider, image files, waiting. */
public final class GameLibraryTestSupport {
    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private GameLibraryTestSupport() {
    }

    /** Registers the stand-in documents provider and points the cover setting at an empty server. */
    static CoverServer setUp(File covers) throws IOException {
        // Robolectric registers the provider under the authority set on this ProviderInfo, so
        // treeUri and documentId URIs reach the created instance.
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
        // The folder is made before the server is built over it; mkdirs returns false when it
        // already exists, and that result is ignored.
        covers.mkdirs();
        CoverServer server = new CoverServer(covers);
        // The property is process-wide, so it stays set for later tests in the same JVM until
        // another setUp overwrites it.
        System.setProperty("xanite.cover.server", server.baseUrl());
        return server;
    }

    /**
     * For the start command: a games folder picked before the library opens, holding a full ISO,
     * an XISO and a file that is no game.
     */
    public static void sampleLibrary() throws IOException {
        // setUp runs first because the treeUri permission and preference below go through the
        // provider it registers.
        setUp(new File(app().getCacheDir(), "covers"));
        File dir = folder("Games");
        // Both files end in .iso; the second also carries .xiso in its name, and the offset
        // argument is what makes the first a full image and the second an XISO.
        image(dir, "Crimson Dawn.iso", 0x2080000L);
        image(dir, "Blue Horizon.xiso.iso", 0L);
        write(new File(dir, "readme.txt"), "not a game".getBytes(StandardCharsets.UTF_8));
        // The tree URI is written under gamesFolderUri with commit, which writes synchronously, so
        // an activity started right after finds the folder already chosen.
        app().getContentResolver().takePersistableUriPermission(FolderDocumentsProvider.treeUri(dir), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        app().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit()
                .putString("gamesFolderUri", FolderDocumentsProvider.treeUri(dir).toString()).commit();
    }

    static File folder(String name) {
        // The folder sits under Robolectric's external storage root; mkdirs keeps any existing
        // content, so calls with the same name share one folder.
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An image with a game partition at offset: 0 is an XISO, 0x2080000 a full (XGD3) ISO. */
    static File image(File dir, String name, long offset) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // The file ends 2048 bytes past the signature. For offset 0x2080000 the signature sits
            // at 0x2090000 and the length is 0x2090800; for offset 0 they are 0x10000 and 0x10800.
            out.setLength(offset + 0x10000 + 2048);
            out.seek(offset + 0x10000);
            // Only the ASCII signature is written; the rest of the file is whatever setLength
            // filled in.
            out.write("MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    static File write(File file, byte[] data) throws IOException {
        // file must have a parent path, or getParentFile returns null and this line throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** A 4x4 PNG of one colour, written by hand so that it decodes in any graphics mode. */
    static byte[] png(int rgb) throws IOException {
        java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
        // Each of the 4 rows starts with filter byte 0 (none), followed by 4 pixels of 3 bytes, so
        // raw holds 4 × 13 = 52 bytes.
        for (int y = 0; y < 4; y++) {
            raw.write(0);
            for (int x = 0; x < 4; x++) {
                // write(int) keeps only the low 8 bits, so shifting by 16, 8 and 0 emits red,
                // green and blue.
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        // IHDR is width 4, height 4, bit depth 8, colour type 2 (RGB); allocate(13) leaves the
        // last three bytes zero, meaning default compression, filter and no interlace.
        chunk(png, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(4).putInt(4).put((byte) 8).put((byte) 2).array());
        java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
        // DeflaterOutputStream writes zlib format, which IDAT needs. Closing it in
        // try-with-resources finishes the stream before packed is read.
        try (java.util.zip.DeflaterOutputStream deflate = new java.util.zip.DeflaterOutputStream(packed)) {
            raw.writeTo(deflate);
        }
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * Each chunk is a big-endian length, then the type, the data and a CRC32. The CRC covers type
     * and data but not the length.
     */
    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        // The CRC is a 32-bit value held in a long; the int cast keeps its low 32 bits unchanged
        // for putInt.
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The width of the picture a tile shows: 4 for a cover made by png(), more for the placeholder. */
    static int coverWidth(GameTileView tile) {
        // Throws ClassCastException if the tile's image holds anything other than a
        // BitmapDrawable.
        return ((android.graphics.drawable.BitmapDrawable) tile.getCoverImage().getDrawable()).getBitmap().getWidth();
    }

    /**
     * Searches depth-first in pre-order, so the root itself can match, and returns the first match
     * found or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers the folder picker that the library's Folder button opens with dir. */
    static void pickFolder(GameLibraryActivity activity, File dir) throws Exception {
        // The click makes the activity start the picker; the shadow records that intent, so it can
        // be answered with a result.
        activity.findViewById(Ali.Xanite.green.R.id.btn_library_pick_folder).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result carries the tree URI with read, write and persistable grant flags, as OK data
        // for the picker request.
        Intent result = new Intent().setData(FolderDocumentsProvider.treeUri(dir)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        await(activity);
    }

    /** Waits until no scan, conversion or cover download of the library is left. */
    static void await(GameLibraryActivity activity) throws Exception {
        // Up to 500 rounds of 20 ms sleep, plus up to 30 s per executor wait, before failing. get
        // on an empty task returns once the executor reaches it, so work queued before it has at
        // least started; idling the main looper then runs what that work posted.
        for (int i = 0; i < 500; i++) {
            activity.executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            if (!activity.loading && !activity.isConverting) {
                // Once both flags are clear, one more executor round and idle pick up tasks that
                // the last main-thread callbacks queued.
                activity.executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
                ShadowLooper.idleMainLooper();
                return;
            }
            Thread.sleep(20);
        }
        fail("the library stayed busy");
    }

    /** Waits, the library idle between looks, until done holds. */
    static void awaitUntil(GameLibraryActivity activity, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500; i++) {
            // The condition is checked before any waiting, so one that already holds returns at
            // once; await inside the loop can fail on its own timeout first.
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
            await(activity);
        }
        fail("timed out");
    }

    static List<GameTileView> tiles(GameLibraryActivity activity) {
        List<GameTileView> tiles = new ArrayList<>();
        // Every child of gameList is cast to GameTileView; any other child type throws
        // ClassCastException.
        for (int i = 0; i < activity.gameList.getChildCount(); i++) tiles.add((GameTileView) activity.gameList.getChildAt(i));
        return tiles;
    }

    static List<String> titles(GameLibraryActivity activity) {
        List<String> titles = new ArrayList<>();
        // Title and subtitle are joined with a pipe, so one string comparison checks both.
        for (GameTileView tile : tiles(activity)) titles.add(tile.getGameTitle() + "|" + tile.getSubtitle());
        return titles;
    }

    static GameTileView tile(GameLibraryActivity activity, String title) {
        // Returns the first tile whose title matches exactly; otherwise throws an AssertionError
        // naming the title.
        for (GameTileView tile : tiles(activity)) if (tile.getGameTitle().equals(title)) return tile;
        throw new AssertionError("no tile " + title);
    }

    /** Selects the game's tile and opens its menu, then taps the row reading label. */
    static void menu(GameLibraryActivity activity, String title, int label) {
        // The tile is clicked only when another game, or none, is selected, so the current
        // selection is never clicked again.
        if (activity.selectedGame == null || !activity.selectedGame.title.equals(title)) tile(activity, title).performClick();
        activity.findViewById(Ali.Xanite.green.R.id.btn_library_game_menu).performClick();
        // label is a string resource id; its text is looked up in the newest dialog's decor view
        // and that row is clicked.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(label));
        // Runs whatever the click posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no view reads " + text);
        view.performClick();
    }

    static View findText(View view, String text) {
        // contentEquals compares characters against any CharSequence, so styled text matches too;
        // the first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
