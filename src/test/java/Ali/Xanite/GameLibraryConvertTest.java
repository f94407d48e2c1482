/*
 * Exercises converting a full ISO to an XISO on the library screen. setUp picks a folder holding
 * one full ISO, with its partition at 0x2080000, and one XISO. convertBigGame drives the convert
 * button, the picker dialog and the confirm button. partitionMagic reads the bytes where an XISO
 * keeps its partition magic. The tests check the output file, the overwrite prompt, the busy
 * guard, progress reporting and the failure path, and they watch isConverting, the progress bar
 * and the toasts.
 */
package Ali.Xanite;

import static Ali.Xanite.GameLibraryTestSupport.await;
import static Ali.Xanite.GameLibraryTestSupport.clickText;
import static Ali.Xanite.GameLibraryTestSupport.findText;
import static Ali.Xanite.GameLibraryTestSupport.folder;
import static Ali.Xanite.GameLibraryTestSupport.image;
import static Ali.Xanite.GameLibraryTestSupport.latestDialog;
import static Ali.Xanite.GameLibraryTestSupport.pickFolder;
import static Ali.Xanite.GameLibraryTestSupport.titles;
import static Ali.Xanite.GameLibraryTestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import coverserver.CoverServer;

/** ISO to XISO conversion. */
@RunWith(RobolectricTestRunner.class)
public class GameLibraryConvertTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private CoverServer covers;
    private GameLibraryActivity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        covers = GameLibraryTestSupport.setUp(temp.newFolder("covers"));
        dir = folder("Convert");
        image(dir, "Big Game.iso", 0x2080000L);
        image(dir, "Small.iso", 0L);
        activity = Robolectric.buildActivity(GameLibraryActivity.class).setup().get();
        pickFolder(activity, dir);
    }

    @After
    public void tearDown() {
        covers.close();
        System.clearProperty("xanite.cover.server");
    }

    private void convertBigGame() {
        activity.findViewById(R.id.btn_library_convert).performClick();
        // Each picker entry shows the title and the file name joined by a newline, which is how
        // findText and clickText match them.
        View picker = latestDialog().getWindow().getDecorView();
        // Only the full ISO is offered; the XISO needs no conversion.
        assertNull(findText(picker, "Small\nSmall.iso"));
        clickText(picker, "Big Game\nBig Game.iso");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work of the confirm button, which starts the conversion or asks about
        // overwriting.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the 20 bytes at 0x10000, where an XISO's partition magic begins; tests compare them
     * with GameLibraryActivity.MAGIC_BYTES.
     */
    private static byte[] partitionMagic(File file) throws Exception {
        byte[] magic = new byte[20];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(0x10000);
            in.readFully(magic);
        }
        return magic;
    }

    @Test
    public void convertingAFullIsoWritesAnXisoBesideItThatTheRescanLists() throws Exception {
        convertBigGame();
        await(activity);
        File xiso = new File(dir, "Big Game.xiso.iso");
        // The XISO drops the 0x2080000 bytes that come before the partition. Its length is the
        // source length minus that offset, and the magic from 0x2080000+0x10000 now sits at
        // 0x10000.
        assertEquals(new File(dir, "Big Game.iso").length() - 0x2080000L, xiso.length());
        assertArrayEquals(GameLibraryActivity.MAGIC_BYTES, partitionMagic(xiso));
        assertFalse(activity.isConverting);
        assertEquals(View.GONE, activity.convertProgressBar.getVisibility());
        // On success the busy state and the bar are cleared, a toast names the output file, and
        // the rescan lists it as an XISO.
        assertEquals(activity.getString(R.string.library_convert_success, "Big Game.xiso.iso"), ShadowToast.getTextOfLatestToast());
        assertTrue(titles(activity).contains("Big Game|XISO"));
    }

    @Test
    public void anExistingXisoIsReplacedOnlyAfterAsking() throws Exception {
        // A short file already holds the output name, so the conversion must stop and ask before
        // writing over it.
        File old = write(new File(dir, "Big Game.xiso.iso"), "stale".getBytes(StandardCharsets.UTF_8));
        convertBigGame();
        AlertDialog ask = (AlertDialog) latestDialog();
        assertNotNull(findText(ask.getWindow().getDecorView(), activity.getString(R.string.library_convert_overwrite_message, "Big Game.xiso.iso")));
        // Until the user confirms, no conversion is running.
        assertFalse(activity.isConverting);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        await(activity);
        assertArrayEquals(GameLibraryActivity.MAGIC_BYTES, partitionMagic(old));
    }

    @Test
    public void whileAConversionRunsTheConvertButtonOnlySaysSo() {
        // Setting the flag by hand stands for a conversion in progress. The button then only shows
        // a busy toast and opens no dialog.
        activity.isConverting = true;
        activity.findViewById(R.id.btn_library_convert).performClick();
        assertEquals(activity.getString(R.string.library_convert_busy), ShadowToast.getTextOfLatestToast());
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void progressReachesTheBarAndAFailedConversionClearsTheBusyState() throws Exception {
        // An entry whose content URI no provider serves, so opening it for reading fails.
        GameEntry ghost = new GameEntry("Ghost", Uri.parse("content://nowhere/ghost.iso"), "Ghost.iso", 100L, DiscFormat.REGULAR_ISO, null);
        // Sends a progress value of 55. The idle runs the posted update, which sets the bar to 55
        // and writes the percentage into loadingText.
        new TextLineProcessor(1, activity, ghost).invoke(55);
        ShadowLooper.idleMainLooper();
        assertEquals(55, activity.convertProgressBar.getProgress());
        assertEquals(activity.getString(R.string.library_converting_game_percent, "Ghost", 55), activity.loadingText.getText().toString());
        // A source that no provider serves fails inside the task: the screen still leaves "converting".
        activity.startConversion(ghost, "Ghost.xiso.iso", false);
        // The failure happens inside the background task, and isConverting is still cleared
        // afterwards.
        await(activity);
        assertFalse(activity.isConverting);
        // The failure toast is the failed-message format with the reason appended, so the test
        // checks only the prefix produced with an empty reason. No partial output file is left
        // behind.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.library_convert_failed, "")));
        assertFalse(new File(dir, "Ghost.xiso.iso").exists());
    }
}
