/*
 * Covers the game library screen in its default original-Xbox mode: the prompt when no folder is
 * set, scanning a picked folder into sorted tiles, the disc format cache and its forced refresh,
 * picking up new files, and the details panel with play and back. Images are made by the shared
 * image() helper, and pickFolder feeds a chosen folder to the activity. Each test starts its own
 * activity and waits for the scan wherever it reads tiles after a refresh. A cover server is
 * started per test and closed with its system property in tearDown.
 */
package Ali.Xanite;

import static Ali.Xanite.GameLibraryTestSupport.await;
import static Ali.Xanite.GameLibraryTestSupport.folder;
import static Ali.Xanite.GameLibraryTestSupport.image;
import static Ali.Xanite.GameLibraryTestSupport.pickFolder;
import static Ali.Xanite.GameLibraryTestSupport.tile;
import static Ali.Xanite.GameLibraryTestSupport.titles;
import static Ali.Xanite.GameLibraryTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.DocumentsContract;
import android.view.View;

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
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import coverserver.CoverServer;
import documents.FolderDocumentsProvider;

/** The original-Xbox library: folder, scan, tiles and play. */
@RunWith(RobolectricTestRunner.class)
public class GameLibraryActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private CoverServer covers;

    @Before
    public void setUp() throws Exception {
        covers = GameLibraryTestSupport.setUp(temp.newFolder("covers"));
    }

    @After
    public void tearDown() {
        covers.close();
        System.clearProperty("xanite.cover.server");
    }

    /**
     * Builds and sets up a fresh activity. Any scan is left to pickFolder or an explicit await.
     */
    private static GameLibraryActivity open() {
        return Robolectric.buildActivity(GameLibraryActivity.class).setup().get();
    }

    @Test
    public void withoutAFolderTheScreenSaysSoAndOffersThePicker() {
        GameLibraryActivity activity = open();
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        assertEquals(activity.getString(R.string.library_no_folder), activity.emptyText.getText().toString());
        activity.findViewById(R.id.btn_library_pick_folder).performClick();
        // The picker is started for a result with ACTION_OPEN_DOCUMENT_TREE, so the app is handed
        // a whole folder, not a single file.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aPickedFolderListsItsGameImagesAsTilesSortedByTitle() throws Exception {
        File dir = folder("Games");
        // The last argument places the game partition. At 0x2080000 the image is read as a full
        // ISO; at 0 it is read as an XISO.
        image(dir, "Zeta Racer (EU) [v1].iso", 0x2080000L);
        // Sits in a subfolder, so the scan descends into folders. Region and version tags and the
        // ".xiso.iso" suffix are stripped from the shown titles, and "notes.txt" is skipped.
        image(new File(dir, "More"), "Alpha Quest.xiso.iso", 0L);
        write(new File(dir, "notes.txt"), "not a game".getBytes(StandardCharsets.UTF_8));
        GameLibraryActivity activity = open();
        pickFolder(activity, dir);
        assertEquals(Arrays.asList("Alpha Quest|XISO", "Zeta Racer|Full ISO"), titles(activity));
        // The picked folder is saved as its tree URI under "gamesFolderUri", which is how later
        // opens find it again.
        assertEquals(FolderDocumentsProvider.treeUri(dir).toString(), activity.getPrefs().getString("gamesFolderUri", null));
        assertEquals(View.GONE, activity.emptyText.getVisibility());
    }

    @Test
    public void aSecondScanReusesTheDiscFormatCacheUntilAForcedRefresh() throws Exception {
        File dir = folder("Cached");
        File xiso = image(dir, "Game.iso", 0L);
        pickFolder(open(), dir);
        File cache = new File(GameLibraryTestSupport.app().getFilesDir(), "disc_format_cache.tsv");
        // Each cache row ends with the file's size and its format. Size is what decides whether a
        // cached format is reused without probing the file.
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).endsWith("\t" + xiso.length() + "\tXISO\n"));
        // Same size, partition gone: only a fresh probe can tell.
        try (RandomAccessFile file = new RandomAccessFile(xiso, "rw")) {
            // Overwrites the 20 bytes at 0x10000, where an XISO's partition magic lies. The file
            // keeps its length, so its size-keyed cache row still matches.
            file.seek(0x10000);
            file.write(new byte[20]);
        }
        GameLibraryActivity second = open();
        await(second);
        // A plain open trusts the cache and still reports XISO, even though the file no longer is
        // one.
        assertEquals(Arrays.asList("Game|XISO"), titles(second));
        // Rescan forces a fresh probe. The image now reads as unknown, and the cache row is
        // rewritten with UNKNOWN_ISO.
        second.findViewById(R.id.btn_library_rescan).performClick();
        await(second);
        assertEquals(Arrays.asList("Game|Unknown image"), titles(second));
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).endsWith("\tUNKNOWN_ISO\n"));
    }

    @Test
    public void refreshPicksUpAnAddedFile() throws Exception {
        File dir = folder("Grow");
        image(dir, "One.iso", 0L);
        GameLibraryActivity activity = open();
        pickFolder(activity, dir);
        image(dir, "Two.iso", 0L);
        // Refresh rescans the stored folder, so a file added after the first scan appears.
        activity.findViewById(R.id.btn_library_refresh).performClick();
        await(activity);
        assertEquals(Arrays.asList("One|XISO", "Two|XISO"), titles(activity));
    }

    @Test
    public void selectingATileShowsItsDetailsAndPlayStartsMainActivityWithThatDisc() throws Exception {
        File dir = folder("Play");
        File game = image(dir, "Blue Dragon.iso", 0L);
        GameLibraryActivity activity = open();
        pickFolder(activity, dir);
        tile(activity, "Blue Dragon").performClick();
        assertEquals(View.VISIBLE, activity.detailsPanel.getVisibility());
        assertEquals("Blue Dragon", activity.detailsTitle.getText().toString());
        assertTrue(tile(activity, "Blue Dragon").isSelected());
        activity.findViewById(R.id.btn_library_play).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Play sends the disc as a document URI built from the folder's tree URI and the file's
        // document id, together with its path relative to the picked folder.
        String disc = DocumentsContract.buildDocumentUriUsingTree(FolderDocumentsProvider.treeUri(dir), FolderDocumentsProvider.documentId(game)).toString();
        assertEquals(disc, started.getStringExtra(MainActivity.EXTRA_DVD_URI));
        assertEquals("Blue Dragon.iso", started.getStringExtra(MainActivity.EXTRA_RELATIVE_PATH));
        // Back closes the details before it leaves the screen.
        activity.findViewById(R.id.btn_library_back).performClick();
        assertEquals(View.GONE, activity.detailsPanel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_library_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
