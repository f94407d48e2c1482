/*
 * Exercises each entry in a game's menu on the original-Xbox library: per-game settings, loading a
 * save slot, pinning a home-screen shortcut, setting and resetting a custom cover, deleting and
 * the about dialog, plus downloading a missing cover from the local cover server. setUp makes the
 * cover folder the server serves and one XISO named "Halo 2 (EU).iso". Some tests add files first,
 * such as a slot thumbnail or server covers, and only then call open(), so the activity sees them
 * on its first scan. The shared menu helper opens a tile's menu and picks one item by its string
 * id.
 */
package Ali.Xanite;

import static Ali.Xanite.GameLibraryTestSupport.await;
import static Ali.Xanite.GameLibraryTestSupport.coverWidth;
import static Ali.Xanite.GameLibraryTestSupport.findText;
import static Ali.Xanite.GameLibraryTestSupport.folder;
import static Ali.Xanite.GameLibraryTestSupport.image;
import static Ali.Xanite.GameLibraryTestSupport.latestDialog;
import static Ali.Xanite.GameLibraryTestSupport.menu;
import static Ali.Xanite.GameLibraryTestSupport.pickFolder;
import static Ali.Xanite.GameLibraryTestSupport.png;
import static Ali.Xanite.GameLibraryTestSupport.tile;
import static Ali.Xanite.GameLibraryTestSupport.titles;
import static Ali.Xanite.GameLibraryTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.provider.DocumentsContract;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import coverserver.CoverServer;
import documents.FolderDocumentsProvider;

/** A game's menu and the cover download. */
@RunWith(RobolectricTestRunner.class)
public class GameLibraryMenuTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private CoverServer covers;
    private File coverFolder;
    private GameLibraryActivity activity;
    private File dir;
    private File game;

    @Before
    public void setUp() throws Exception {
        // Kept as a field so that a test can put cover PNGs into the folder the server serves.
        coverFolder = temp.newFolder("covers");
        covers = GameLibraryTestSupport.setUp(coverFolder);
        dir = folder("Menu");
        game = image(dir, "Halo 2 (EU).iso", 0L);
    }

    @After
    public void tearDown() {
        covers.close();
        System.clearProperty("xanite.cover.server");
    }

    /**
     * Builds the activity and picks the game folder. Tests call it after their own file setup.
     */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(GameLibraryActivity.class).setup().get();
        pickFolder(activity, dir);
    }

    @Test
    public void gameSettingsOpenPerGameSettingsForTheGame() throws Exception {
        open();
        menu(activity, "Halo 2", R.string.library_menu_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PerGameSettingsActivity.class.getName(), started.getComponent().getClassName());
        // The per-game settings screen is keyed by the game's path relative to the picked folder,
        // with the region tag kept.
        assertEquals("Halo 2 (EU).iso", started.getStringExtra(PerGameSettingsActivity.EXTRA_RELATIVE_PATH));
    }

    @Test
    public void loadSaveListsTheSlotsAndStartsMainActivityWithThePickedOne() throws Exception {
        // Slot 3 holds a 1x1 X1TH thumbnail; the others are empty.
        ByteBuffer thumbnail = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        // The X1TH thumbnail is 16 bytes: the magic, four little-endian shorts, and one 32-bit
        // pixel.
        thumbnail.put("X1TH".getBytes()).putShort((short) 1).putShort((short) 1).putShort((short) 1).putShort((short) 4).putInt(0xFF0000FF);
        // Writes the thumbnail where MainActivity keeps slot 3's thumbnail, so only that slot has
        // an image.
        write(MainActivity.snapshotFile(GameLibraryTestSupport.app(), 3, "thm"), thumbnail.array());
        open();
        menu(activity, "Halo 2", R.string.library_menu_load_save);
        ListView slots = GameLibraryTestSupport.find(latestDialog().getWindow().getDecorView(), ListView.class);
        // Slots are numbered from 1, so adapter position 2 is slot 3, and position 0 (slot 1) has
        // a null thumbnail.
        SaveSlotEntry third = (SaveSlotEntry) slots.getAdapter().getItem(2);
        assertEquals(3, third.slot);
        assertNotNull(third.thumbnail);
        assertEquals(null, ((SaveSlotEntry) slots.getAdapter().getItem(0)).thumbnail);
        // Picking a slot starts MainActivity with that slot to load and finishes the library.
        slots.getOnItemClickListener().onItemClick(slots, null, 2, 3L);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra(MainActivity.AUTO_LOAD_SNAPSHOT_SLOT, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addToHomeScreenPinsAShortcutThatStaysBehindTheLicenceGate() throws Exception {
        open();
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        // Pinning is reported as supported so that the menu's pin request produces a pinned
        // shortcut the test can read.
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        menu(activity, "Halo 2", R.string.library_menu_shortcut);
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        Intent launch = pinned.getIntent();
        assertEquals(ShortcutLaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Halo 2 (EU).iso", launch.getStringExtra(ShortcutLaunchActivity.EXTRA_GAME_RELATIVE_PATH));
        // The shortcut does not open the game directly: its activity passes through
        // ActivationGatewayActivity first.
        ShortcutLaunchActivity shortcut = Robolectric.buildActivity(ShortcutLaunchActivity.class, launch).setup().get();
        assertEquals(ActivationGatewayActivity.class.getName(), shadowOf(shortcut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickedCustomCoverShowsOnTheTileUntilItIsRemoved() throws Exception {
        open();
        File picture = write(new File(folder("Pictures"), "cover.png"), png(Color.RED));
        menu(activity, "Halo 2", R.string.library_menu_set_cover);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the image picker with a document URI for the PNG, served by
        // FolderDocumentsProvider.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(FolderDocumentsProvider.AUTHORITY, FolderDocumentsProvider.documentId(picture))));
        ShadowLooper.idleMainLooper();
        // The tile now shows the picked 4-pixel-wide image, and a copy is stored as the game's
        // custom cover file.
        assertEquals(4, coverWidth(tile(activity, "Halo 2")));
        assertTrue(activity.customCoverFile(activity.gameEntries.get(0)).isFile());
        menu(activity, "Halo 2", R.string.library_menu_reset_cover);
        await(activity);
        assertFalse(activity.customCoverFile(activity.gameEntries.get(0)).exists());
        // After the reset, the custom file is gone and the tile falls back to a wider cover.
        assertTrue(coverWidth(tile(activity, "Halo 2")) > 4);
    }

    @Test
    public void deleteRemovesTheImageAfterTheConfirm() throws Exception {
        image(dir, "Keep.iso", 0L);
        open();
        menu(activity, "Halo 2", R.string.library_menu_delete);
        assertTrue(game.exists());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        await(activity);
        assertFalse(game.exists());
        // Only the confirmed image is deleted; the other game stays listed.
        assertEquals(Arrays.asList("Keep|XISO"), titles(activity));
    }

    @Test
    public void aboutShowsTheAboutDialog() throws Exception {
        open();
        menu(activity, "Halo 2", R.string.library_menu_about);
        assertTrue(latestDialog().isShowing());
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), activity.getString(R.string.library_about_title)));
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), activity.getString(R.string.library_about_link_github)));
    }

    @Test
    public void aMissingCoverIsFetchedFromTheCoverServerAndCached() throws Exception {
        // The server holds both "Halo 2.png" and a near miss, "Halo.png". The lookup must choose
        // the exact title.
        write(new File(coverFolder, "Halo 2.png"), png(Color.BLUE));
        write(new File(coverFolder, "Halo.png"), png(Color.GREEN));
        open();
        await(activity);
        // The downloaded cover is cached under a file keyed by coverKey(title), and the tile shows
        // the 4-pixel image.
        File cached = activity.coverCacheFile(GameLibraryActivity.coverKey("Halo 2"));
        assertTrue(cached.length() > 0);
        assertEquals(4, coverWidth(tile(activity, "Halo 2")));
        // The cover URL is the server's base URL plus the title with its space percent-encoded.
        assertEquals(covers.baseUrl() + "Halo%202.png", activity.findCoverUrl("Halo 2"));
    }
}
