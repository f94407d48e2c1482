/*
 * Runs the game library screen in Xbox 360 mode. setUp switches the console mode preference to
 * XBOX360 and fills a folder with an STFS package, an ISO with a sidecar data file, a game folder
 * holding default.xex, and a text file that must not be listed. open() saves that folder's tree
 * URI from FolderDocumentsProvider in preferences, starts the activity and waits for its
 * background scan. The tests then read the tiles as "title|kind" strings, drive a game's menu
 * through GameLibraryTestSupport, and check deletion, the settings launch and the play launch. The
 * cover server from setUp is closed in tearDown, and the system property it is paired with is
 * cleared there.
 */
package Ali.Xanite;

import static Ali.Xanite.GameLibraryTestSupport.await;
import static Ali.Xanite.GameLibraryTestSupport.folder;
import static Ali.Xanite.GameLibraryTestSupport.latestDialog;
import static Ali.Xanite.GameLibraryTestSupport.menu;
import static Ali.Xanite.GameLibraryTestSupport.tile;
import static Ali.Xanite.GameLibraryTestSupport.titles;
import static Ali.Xanite.GameLibraryTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import Ali.Xanite.green.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.paths.AppPaths;
import coverserver.CoverServer;
import documents.FolderDocumentsProvider;
import games.GameFormat;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The Xbox 360 library: scan, delete, per-game settings, play. */
@RunWith(RobolectricTestRunner.class)
public class GameLibrary360Test {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private CoverServer covers;
    private File dir;
    private File stfs;
    private File iso;
    private File xexFolder;

    @Before
    public void setUp() throws Exception {
        // The shared helper starts a cover server over the temporary covers folder; the field
        // keeps it so tearDown can close it.
        covers = GameLibraryTestSupport.setUp(temp.newFolder("covers"));
        GameLibraryTestSupport.app().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit()
                .putString(Xbox360Library.KEY_CONSOLE_MODE, "XBOX360").commit();
        dir = folder("Games360");
        // An STFS package: magic, title id at 0x360, display name at 0x411 (UTF-16BE).
        ByteBuffer header = ByteBuffer.allocate(0x500);
        header.put("CON ".getBytes(StandardCharsets.US_ASCII)).putInt(0x360, 0x4D5307E6);
        header.position(0x411);
        header.put("Gears Saga".getBytes(StandardCharsets.UTF_16BE));
        // The file is named after the same title id that is written into the header. The delete
        // test relies on that id to find the game's config file.
        stfs = write(new File(dir, "4D5307E6000001"), header.array());
        // The ".data" file beside the ISO is not listed as a game of its own: the scan shows just
        // three titles.
        iso = write(new File(dir, "Blue Horizon.iso"), new byte[4096]);
        write(new File(dir, "Blue Horizon.iso.data"), new byte[16]);
        // A game folder with its default.xex: XEX2 header, one optional header (execution info).
        ByteBuffer xex = ByteBuffer.allocate(64);
        // XEX2 header: one optional header at 20, its key 0x00040006 (execution info) at 24, and
        // its data offset 40 at 28. The title id sits 12 bytes into that block, at 52, and the
        // settings test expects it back as "41560817".
        xex.put("XEX2".getBytes(StandardCharsets.US_ASCII)).putInt(20, 1).putInt(24, 0x00040006).putInt(28, 40).putInt(52, 0x41560817);
        xexFolder = new File(dir, "Crimson Dawn");
        write(new File(xexFolder, "default.xex"), xex.array());
        // A file that is not a game; the listing must skip it.
        write(new File(dir, "readme.txt"), "not a game".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        covers.close();
        System.clearProperty("xanite.cover.server");
    }

    /**
     * With a null folder no URI is stored, which gives the "no folder" state.
     */
    private GameLibraryActivity open(File folder) throws Exception {
        if (folder != null) {
            GameLibraryTestSupport.app().getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit()
                    .putString("games360FolderUri", FolderDocumentsProvider.treeUri(folder).toString()).commit();
        }
        GameLibraryActivity activity = Robolectric.buildActivity(GameLibraryActivity.class).setup().get();
        // The scan runs in the background, so tests wait for it before they read the tiles.
        await(activity);
        return activity;
    }

    @Test
    public void theFolderListsItsThreeGamesWithTheirTitles() throws Exception {
        GameLibraryActivity activity = open(dir);
        // Tiles are sorted by title, and each shows its detected kind: ISO, a XEX game folder, or
        // an STFS package named by its header's display name.
        assertEquals(Arrays.asList("Blue Horizon|ISO", "Crimson Dawn|XEX_FOLDER", "Gears Saga|STFS"), titles(activity));
    }

    @Test
    public void anEmptyOrUnsetFolderShowsWhy() throws Exception {
        GameLibraryActivity unset = open(null);
        assertEquals(unset.getString(R.string.library_360_no_folder), unset.emptyText.getText().toString());
        GameLibraryActivity empty = open(folder("Empty360"));
        assertEquals(empty.getString(R.string.library_360_empty), empty.emptyText.getText().toString());
        assertTrue(titles(empty).isEmpty());
    }

    @Test
    public void deleteRemovesJustThatGameAndItsConfigAndNothingOutsideTheFolder() throws Exception {
        GameLibraryActivity activity = open(dir);
        // Per-game configs live in a "config" directory beside the main config file, one "<title
        // id>.config.toml" per game. This one belongs to the STFS package.
        File config = write(new File(new File(AppPaths.getMainConfigFile().getParentFile(), "config"), "4D5307E6.config.toml"), new byte[1]);
        menu(activity, "Gears Saga", R.string.library_menu_delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button. The deletion itself finishes in the
        // background, so awaitUntil polls until the refreshed list has dropped the game.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        GameLibraryTestSupport.awaitUntil(activity, () -> !titles(activity).contains("Gears Saga|STFS"));
        assertFalse(stfs.exists());
        assertFalse(config.exists());
        assertTrue(iso.exists() && xexFolder.exists());
        assertEquals(Arrays.asList("Blue Horizon|ISO", "Crimson Dawn|XEX_FOLDER"), titles(activity));
        // An entry that points outside the 360 folder is refused.
        File outside = write(new File(temp.getRoot(), "Elsewhere.iso"), new byte[8]);
        // An entry built by hand whose path lies outside the 360 folder. It never appears in the
        // scan; it is passed straight to the delete job.
        xbox360.GameEntry stray = new xbox360.GameEntry("Elsewhere", outside.getPath(), xbox360.GameEntry.Kind.ISO, null, GameFormat.ISO, null);
        // Runs the Kotlin suspend job from Java inside runBlocking, passing the continuation
        // through a raw cast. A FALSE result and the surviving file show that the job refused the
        // path.
        Object deleted = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> new DeleteGameFilesJob(activity, stray).run((kotlin.coroutines.Continuation) continuation));
        assertEquals(Boolean.FALSE, deleted);
        assertTrue(outside.exists());
    }

    @Test
    public void gameSettingsOpenWithTheTitleIdReadFromTheGame() throws Exception {
        GameLibraryActivity activity = open(dir);
        menu(activity, "Crimson Dawn", R.string.library_menu_settings);
        Intent[] next = new Intent[1];
        // The title id is read from default.xex off the main thread before the settings screen
        // starts, so the test polls. The one-element array lets the lambda hand the intent back
        // out.
        GameLibraryTestSupport.awaitUntil(activity, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent started = next[0];
        assertEquals(Xbox360GameSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("41560817", started.getStringExtra("Ali.Xanite.extra.X360_TITLE_ID"));
    }

    @Test
    public void playStartsTheXbox360EmulatorWithTheGame() throws Exception {
        GameLibraryActivity activity = open(dir);
        // Selecting the tile first makes it the game that the play button launches.
        tile(activity, "Blue Horizon").performClick();
        activity.findViewById(R.id.btn_library_play).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(XeniaEmulatorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(iso.getPath(), started.getStringExtra(XeniaEmulatorActivity.EXTRA_X360_PATH));
    }
}
