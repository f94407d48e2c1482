package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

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
                y5.c_2 x360Info = gameEntry2.x360Info;
                // An entry without x360Info is left untouched.
                if (x360Info != null) {
                    q4.x_2.k(androidx.lifecycle.j0_2.e(gameLibraryActivity), null, null, new GameCoverCoroutine(gameLibraryActivity, x360Info, gameEntry2, null, 0), 3);
                    break;
                }
                break;
            default:
                // Deleting is refused while a conversion is running.
                if (gameLibraryActivity.isConverting) {
                    Toast.makeText(gameLibraryActivity, gameLibraryActivity.getString(R.string.library_convert_busy), 0).show();
                    break;
                } else {
                    Uri uri = gameLibraryActivity.libraryFolderUri;
                    if (uri == null) {
                        Toast.makeText(gameLibraryActivity, gameLibraryActivity.getString(R.string.library_no_folder), 0).show();
                        break;
                    } else {
                        // The document is found through its parent directory and the file name
                        // from relativePath. If either lookup fails, nothing is deleted.
                        d1.a_2 parent = GameLibraryActivity.findParentDirectory(d1.a_2.c(gameLibraryActivity, uri), gameEntry2.relativePath);
                        String fileName = o4.f_2.M0(gameEntry2.relativePath, '/', gameEntry2.relativePath);
                        d1.a_2 documentFile;
                        if (parent != null) {
                            documentFile = parent.b(fileName);
                        } else {
                            documentFile = null;
                        }
                        if (documentFile != null && documentFile.f()) {
                            Object result;
                            try {
                                result = documentFile.a();
                            } catch (Throwable th) {
                                result = p5.d_2.m(th);
                            }
                            // A failed delete call counts as not deleted
                            if (!(Boolean) (result instanceof r3.e_2 ? Boolean.FALSE : result)) {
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
                                GameRecordStore.remove(gameEntry2.relativePath, gameLibraryActivity);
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
