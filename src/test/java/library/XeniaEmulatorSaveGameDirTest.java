/*
 * Calls GameLibraryRepo.saveGameDirPath from Java through Kotlin's runBlocking, then reads the
 * stored value straight from GameLibraryStore's DataStore. A path is stored only when it names an
 * existing folder; a missing path or a plain file is refused and leaves the previous value in
 * place.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.datastore.preferences.core.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

/** The Xbox 360 save-game folder kept in the game library's DataStore. */
@RunWith(RobolectricTestRunner.class)
public class XeniaEmulatorSaveGameDirTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GameLibraryRepo repo = new GameLibraryRepo(new GameLibraryStore(app));

    private boolean save(String path) throws InterruptedException {
        // The lambda receives the coroutine scope and a continuation and passes that continuation
        // to the suspend function; runBlocking blocks the test thread until the function's result
        // is returned.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> repo.saveGameDirPath(path, cont));
    }

    private String stored() throws InterruptedException {
        Preferences prefs = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> FlowKt.first(GameLibraryStore.dataStore(app).getData(), cont));
        return prefs.get(GameLibraryStore.SAVE_GAME_DIR_PATH);
    }

    @Test
    public void aReadableFolderIsStoredAndAMissingOneRefused() throws Exception {
        File saves = new File(app.getFilesDir(), "x360-saves");
        saves.mkdirs();
        assertTrue(save(saves.getAbsolutePath()));
        assertEquals(saves.getAbsolutePath(), stored());

        // A missing path and a plain file are tried after a valid save, so the final check shows
        // that a refusal does not clear or replace the earlier folder.
        assertFalse(save(new File(saves, "missing").getAbsolutePath()));
        File plainFile = new File(saves, "save.bin");
        plainFile.createNewFile();
        assertFalse(save(plainFile.getAbsolutePath()));
        assertEquals(saves.getAbsolutePath(), stored());
    }
}
