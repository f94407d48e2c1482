package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.io.File;

/**
 * Kind 0 starts loading cover data for a game; any other kind deletes the game's file from the
 * library folder.
 */
public final class GameDeleteListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final GameLibraryActivity activity;
    public final GameEntry game;

    public GameDeleteListener(GameLibraryActivity gameLibraryActivity, GameEntry gameEntry, int i) {
        this.kind = i;
        this.activity = gameLibraryActivity;
        this.game = gameEntry;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i5 = this.kind;
        GameEntry gameEntry2 = this.game;
        GameLibraryActivity gameLibraryActivity = this.activity;
        switch (i5) {
            case 0:
                xbox360.GameEntry x360Info = gameEntry2.x360Info;
                // An entry without x360Info is left untouched.
                if (x360Info != null) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(gameLibraryActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GameCoverCoroutine(gameLibraryActivity, x360Info, gameEntry2, null, 0));
                    break;
                }
                break;
            default:
                // Deleting is refused while a conversion is running.
                if (gameLibraryActivity.isConverting) {
                    Toast.makeText(gameLibraryActivity, gameLibraryActivity.getString(R.string.library_convert_busy), 0).show();
                    break;
                } else {
                    Uri uri = gameLibraryActivity.gamesFolderUri;
                    if (uri == null) {
                        Toast.makeText(gameLibraryActivity, gameLibraryActivity.getString(R.string.library_no_folder), 0).show();
                        break;
                    } else {
                        // The document is found through its parent directory and the file name
                        // from relativePath. If either lookup fails, nothing is deleted.
                        DocumentFile parent = GameLibraryActivity.findParentDirectory(DocumentFile.fromTreeUri(gameLibraryActivity, uri), gameEntry2.relativePath);
                        String fileName = StringsKt.substringAfterLast(gameEntry2.relativePath, '/', gameEntry2.relativePath);
                        DocumentFile documentFile;
                        if (parent != null) {
                            documentFile = parent.findFile(fileName);
                        } else {
                            documentFile = null;
                        }
                        if (documentFile != null && documentFile.isFile()) {
                            Object result;
                            try {
                                result = documentFile.delete();
                            } catch (Throwable th) {
                                result = kotlin.ResultKt.createFailure(th);
                            }
                            // A failed delete call counts as not deleted
                            if (!(Boolean) (result instanceof kotlin.Result.Failure ? Boolean.FALSE : result)) {
                                // Failure toasts use the long duration (1) and success toasts the
                                // short one (0).
                                Toast.makeText(gameLibraryActivity, gameLibraryActivity.getString(R.string.library_delete_failed, gameEntry2.title), 1).show();
                                break;
                            } else {
                                // The cache file, the stored record and both title maps are
                                // cleared only after the document delete succeeds, so a failed
                                // delete keeps the entry intact.
                                File file = gameLibraryActivity.getCacheFile(gameEntry2);
                                if (file.exists()) {
                                    file.delete();
                                }
                                PerGameSettingsStore.clear(gameEntry2.relativePath, gameLibraryActivity);
                                gameLibraryActivity.titleCache.remove(GameLibraryActivity.titleKey(gameEntry2.title));
                                gameLibraryActivity.titleIndex.remove(GameLibraryActivity.titleKey(gameEntry2.title));
                                Toast.makeText(gameLibraryActivity, gameLibraryActivity.getString(R.string.library_delete_success, gameEntry2.title), 0).show();
                                gameLibraryActivity.refreshLibrary();
                                break;
                            }
                        } else {
                            // A missing file still triggers a library refresh, unlike a failed
                            // delete.
                            Toast.makeText(gameLibraryActivity, gameLibraryActivity.getString(R.string.library_delete_failed, gameEntry2.title), 1).show();
                            gameLibraryActivity.refreshLibrary();
                            break;
                        }
                    }
                }
        }
    }
}
