/*
 * Robolectric tests of MainActivity's launch path, its in-game menu and the save bridge. Each
 * launch test writes settings to cleared xaniteog_prefs and starts the activity with an intent
 * carrying a disc URI, a snapshot slot or nothing. It then reads the array from getArguments,
 * taking each flag's value from the element after it. The menu test walks the in-game menu, slot
 * list and preview through ShadowDialog's latest dialog. The bridge tests call
 * XboxSaveManager$NativeBridge directly on folders under a temporary root. tearDown destroys the
 * activity that start built last.
 */
package Ali.Xanite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import documents.FolderDocumentsProvider;

import Ali.Xanite.green.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The original-Xbox emulator screen: the core stand-in runs the disc it is given. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        prefs = context.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }

    @After
    public void tearDown() {
        // Tests that never start an activity leave controller null; a test that starts twice keeps
        // only the second controller, and that one is torn down.
        if (controller != null) controller.pause().stop().destroy();
    }

    private MainActivity start(Intent intent) {
        // setClass points the intent at MainActivity whatever it held before, and setup() runs the
        // activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class, intent.setClass(context, MainActivity.class)).setup();
        return controller.get();
    }

    private static int indexOf(String[] args, String name) {
        // Returns -1 when the flag is absent, so reading index + 1 assumes the flag is present;
        // absence is checked by comparing with -1.
        return Arrays.asList(args).indexOf(name);
    }

    @Test
    public void runsTheDiscAndShowsTheCoreFrameRate() throws Exception {
        File disc = temp.newFile("Halo.xiso.iso");
        // Three arbitrary bytes: the file only has to exist and open.
        Files.write(disc.toPath(), new byte[] {1, 2, 3});
        prefs.edit().putBoolean("show_fps", true).commit();
        MainActivity activity = start(new Intent().putExtra(MainActivity.EXTRA_DVD_URI, Uri.fromFile(disc).toString()));

        String[] args = activity.getArguments();
        assertEquals(disc.getAbsolutePath(), args[indexOf(args, "-dvd_path") + 1]);
        shadowOf(Looper.getMainLooper()).idle();
        // The launch info's first line is the title from the name Halo.xiso.iso, shown as Halo.
        assertTrue(activity.launchInfoView.getText().toString().startsWith("Halo\nXanite 1.0 "));
        // The core counts real frames; after its first full second the label shows its rate.
        String label = "";
        // Up to 20 rounds, each a 300 ms real sleep plus one FPS interval of looper clock, until
        // the label shows a positive whole number; the pattern rejects 0 and leading zeros.
        for (int i = 0; i < 20 && !label.matches("FPS: [1-9][0-9]*"); i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.fpsUpdateInterval));
            label = activity.fpsTextView.getText().toString();
        }
        assertTrue(label, label.matches("FPS: [1-9][0-9]*"));
        // The disc is kept as the last game, which a save-state load runs again.
        assertEquals(Uri.fromFile(disc).toString(), prefs.getString("dvdUri", null));
    }

    @Test
    public void theMcpxFlashAndHddSetInTheWizardAndSettingsReachTheCore() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        // Registering the provider lets the document URIs below resolve, as
        // GameLibraryTestSupport.setUp does.
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
        File dir = new File(Environment.getExternalStorageDirectory(), "System");
        dir.mkdirs();
        SharedPreferences.Editor edit = prefs.edit();
        // The wizard keeps picked documents' URIs, the settings' import and HDD change keep paths.
        for (String file : new String[] {"mcpx", "flash", "hdd"}) {
            File image = new File(dir, file + ".bin");
            Files.write(image.toPath(), file.getBytes(StandardCharsets.UTF_8));
            edit.putString(file + "Uri", DocumentsContract.buildDocumentUri(FolderDocumentsProvider.AUTHORITY, FolderDocumentsProvider.documentId(image)).toString());
        }
        // HDD switches to a plain path with its URI removed, while mcpx and flash stay document
        // URIs; both kinds must reach the core.
        edit.putString("hddPath", new File(dir, "hdd.bin").getPath()).remove("hddUri").commit();
        String[] args = start(new Intent()).getArguments();
        for (String file : new String[] {"mcpx", "flash", "hdd"}) {
            // Each flag's value must name a readable file whose content equals the flag name.
            assertEquals(file, new String(Files.readAllBytes(new File(args[indexOf(args, "-" + file) + 1]).toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aDiscThatCannotBeOpenedBootsTheDashboardAndAMissingOneClosesTheScreen() throws Exception {
        // A content URI no provider answers gives no -dvd_path, the dashboard title, and no dvdUri
        // saved.
        MainActivity activity = start(new Intent().putExtra(MainActivity.EXTRA_DVD_URI, "content://nowhere/Halo.iso"));
        assertEquals(-1, indexOf(activity.getArguments(), "-dvd_path"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.launchInfoView.getText().toString().startsWith("Xbox Dashboard\n"));
        assertNull(prefs.getString("dvdUri", null));

        activity = start(new Intent().putExtra(MainActivity.EXTRA_DVD_URI, Uri.fromFile(new File(temp.getRoot(), "none.iso")).toString()));
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSnapshotSlotStartAsksTheCoreToLoadItInTheLastGame() throws Exception {
        File disc = temp.newFile("Game.iso");
        // No disc extra is given, so the stored dvdUri supplies the disc for the slot load.
        prefs.edit().putString("dvdUri", Uri.fromFile(disc).toString()).commit();
        MainActivity activity = start(new Intent().putExtra(MainActivity.AUTO_LOAD_SNAPSHOT_SLOT, 3));

        String[] args = activity.getArguments();
        // Slot 3 from AUTO_LOAD_SNAPSHOT_SLOT becomes the -loadvm value, and the launch source is
        // last_game.
        assertEquals("3", args[indexOf(args, "-loadvm") + 1]);
        assertEquals(disc.getAbsolutePath(), args[indexOf(args, "-dvd_path") + 1]);
        assertEquals("last_game", activity.launchTarget.source);
    }

    @Test
    public void theMenuListsSaveStatesPreviewsOneAndLoadsThePickedSlot() throws Exception {
        File disc = temp.newFile("Halo.iso");
        // A 1x1 X1TH thumbnail for slot 2: magic, version 1, width 1, height 1, 4 bytes a pixel, RGBA.
        File thumbnail = MainActivity.snapshotFile(context, 2, "thm");
        thumbnail.getParentFile().mkdirs();
        Files.write(thumbnail.toPath(), new byte[] {'X', '1', 'T', 'H', 1, 0, 1, 0, 1, 0, 4, 0, (byte) 0xFF, 0, 0, (byte) 0xFF});
        MainActivity activity = start(new Intent().putExtra(MainActivity.EXTRA_DVD_URI, Uri.fromFile(disc).toString()));

        activity.showInGameMenu();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog slots = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = findList(slots.getWindow().getDecorView());
        // The list has one row per slot, SNAPSHOT_SLOTS in all.
        assertEquals(MainActivity.SNAPSHOT_SLOTS, list.getAdapter().getCount());
        // Row position 1 is slot 2; tapping its thumbnail opens a preview titled with the slot and
        // the game.
        list.getAdapter().getView(1, null, list).findViewById(R.id.snapshot_thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Slot 2 · Halo", ((TextView) preview.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        preview.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After the preview is dismissed, only the slot list is still counted as open.
        assertEquals(1, activity.openDialogs);

        // Picking slot 2 starts a new MainActivity asking to load slot 2 and finishes this one.
        list.performItemClick(null, 1, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, next.getIntExtra(MainActivity.AUTO_LOAD_SNAPSHOT_SLOT, 0));
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first ListView found depth-first, or null if there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theStoredGameOrientationIsRequestedAndTheFpsLabelIsOffUnlessAsked() {
        prefs.edit().putString("setting_game_orientation", "reverse_landscape").commit();
        MainActivity activity = start(new Intent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        // Prefs hold no show_fps setting, so the FPS label is never created and its field stays
        // null.
        assertNull(activity.fpsTextView);
    }

    @Test
    public void withoutADiscTheDashboardBoots() {
        MainActivity activity = start(new Intent());

        assertEquals(-1, indexOf(activity.getArguments(), "-dvd_path"));
        assertEquals(-1, indexOf(activity.getArguments(), "-loadvm"));
        // With no disc the display name is Xbox Dashboard.
        assertEquals("Xbox Dashboard", MainActivity.getDisplayName(activity));
    }

    @Test
    public void theSaveBridgeListsExportsImportsAndDeletesRealSaves() throws Exception {
        XboxSaveManager$NativeBridge bridge = XboxSaveManager$NativeBridge.INSTANCE;
        // The test goes on only if the bridge's native libraries loaded.
        assertTrue(XboxSaveManager$NativeBridge.librariesLoaded);
        File base = temp.newFolder("UDATA");
        File save = new File(base, "4d530004");
        assertTrue(new File(save, "slot").mkdirs());
        Files.write(new File(save, "slot/SaveData.dat").toPath(), "level 3".getBytes(StandardCharsets.UTF_8));
        assertTrue(new File(base, "41560017").mkdir());

        // The expected order is ascending, not the order the folders were made in; the empty
        // folder is listed too.
        assertArrayEquals(new String[] {"41560017", "4d530004"}, bridge.nativeListSaves(base.getPath()));

        File exported = new File(temp.getRoot(), "export/4d530004");
        assertTrue(exported.getParentFile().mkdirs());
        // The export copies the save tree into the given path, whose parent must already exist.
        bridge.nativeExportSaves(base.getPath(), "4d530004", exported.getPath());
        assertEquals("level 3", new String(Files.readAllBytes(new File(exported, "slot/SaveData.dat").toPath()), StandardCharsets.UTF_8));

        bridge.nativeDeleteSaves(base.getPath(), "4d530004");
        assertFalse(save.exists());
        // After the delete, only the other save remains.
        assertArrayEquals(new String[] {"41560017"}, bridge.nativeListSaves(base.getPath()));

        // The import copies the exported folder back under base, and the save reappears under its
        // old name with the same content.
        bridge.nativeImportSaves(base.getPath(), exported.getPath());
        assertEquals("level 3", new String(Files.readAllBytes(new File(save, "slot/SaveData.dat").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theSaveBridgeRefusesMissingSavesAndNamesOutsideTheFolder() throws Exception {
        XboxSaveManager$NativeBridge bridge = XboxSaveManager$NativeBridge.INSTANCE;
        File base = temp.newFolder("UDATA");
        List<String> bad = Arrays.asList("..", "missing");
        // Both a parent reference and a name with no folder must make the export throw
        // IOException.
        for (String name : bad) {
            try {
                bridge.nativeExportSaves(base.getPath(), name, new File(temp.getRoot(), "out").getPath());
                fail("exported " + name);
            } catch (Exception expected) {
                assertTrue(expected instanceof IOException);
            }
        }
        try {
            // A relative path that leads back out of base must be refused, and base must still
            // exist afterwards.
            bridge.nativeDeleteSaves(base.getPath(), "../" + base.getName());
            fail("deleted outside the folder");
        } catch (Exception expected) {
            assertTrue(expected instanceof IOException);
        }
        assertTrue(base.isDirectory());
        // Listing a folder that does not exist returns an empty array rather than throwing.
        assertArrayEquals(new String[0], bridge.nativeListSaves(new File(base, "none").getPath()));
    }
}
