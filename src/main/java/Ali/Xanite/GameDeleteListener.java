/*
 * Carries out a confirmed delete for one library game. Kind 0 acts only when the game has Xbox 360
 * info, and it hands the work to GameActionCoroutine on the activity's lifecycle scope, so the
 * work is cancelled with that lifecycle. Other kinds find the game's file under the granted tree
 * URI through DocumentFile and delete it. After a successful delete they remove the downloaded
 * cover, the per-game settings and both cover cache entries, then refresh the library.
 */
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
 * Kind 0 deletes an Xbox 360 game's files; any other kind deletes the game's file from the
 * library folder.
 */
public final class GameDeleteListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final GameLibraryActivity activity;
    public final GameEntry game;

    public GameDeleteListener(GameLibraryActivity activity, GameEntry game, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.game = game;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                xbox360.GameEntry x360Info = game.x360Info;
                // A game without Xbox 360 info falls through, and the click does nothing.
                if (x360Info != null) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GameActionCoroutine(activity, x360Info, game, 0));
                    break;
                }
                break;
            default:
                // Deletion is refused outright while isConverting is set.
                if (activity.isConverting) {
                    Toast.makeText(activity, activity.getString(R.string.library_convert_busy), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    Uri uri = activity.gamesFolderUri;
                    if (uri == null) {
                        Toast.makeText(activity, activity.getString(R.string.library_no_folder), Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        // relativePath is split in two: its folder, found by findParentDirectory
                        // starting from the tree root, and its last segment as the file name. For
                        // example, "a/b/game.iso" gives "game.iso", and a path with no '/' keeps
                        // the whole path as the name.
                        DocumentFile parent = GameLibraryActivity.findParentDirectory(DocumentFile.fromTreeUri(activity, uri), game.relativePath);
                        String fileName = StringsKt.substringAfterLast(game.relativePath, '/', game.relativePath);
                        DocumentFile documentFile;
                        if (parent != null) {
                            documentFile = parent.findFile(fileName);
                        } else {
                            documentFile = null;
                        }
                        // A missing folder, a missing entry or a directory all lead to the failure
                        // toast below.
                        if (documentFile != null && documentFile.isFile()) {
                            Object result;
                            // Any Throwable from delete() is caught and stored as a Kotlin Result
                            // failure, so it never escapes the click handler.
                            try {
                                result = documentFile.delete();
                            } catch (Throwable th) {
                                result = kotlin.ResultKt.createFailure(th);
                            }
                            // A failed delete call counts as not deleted
                            if (!(Boolean) (result instanceof kotlin.Result.Failure ? Boolean.FALSE : result)) {
                                Toast.makeText(activity, activity.getString(R.string.library_delete_failed, game.title), Toast.LENGTH_LONG).show();
                                break;
                            } else {
                                // Cleanup runs only after the document is really deleted; the
                                // cover file's own delete result is not checked.
                                File file = activity.downloadedCoverFile(game);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // Per-game settings are keyed by relativePath, while the two cover
                                // caches are keyed by titleKey(title), so these keys must match
                                // how the entries were stored.
                                PerGameSettingsStore.clear(game.relativePath, activity);
                                activity.coverUrlCache.remove(GameLibraryActivity.titleKey(game.title));
                                activity.searchedCoverTitles.remove(GameLibraryActivity.titleKey(game.title));
                                Toast.makeText(activity, activity.getString(R.string.library_delete_success, game.title), Toast.LENGTH_SHORT).show();
                                activity.refreshLibrary();
                                break;
                            }
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.library_delete_failed, game.title), Toast.LENGTH_LONG).show();
                            // Unlike the failed-delete path above, this not-found path also
                            // refreshes the library.
                            activity.refreshLibrary();
                            break;
                        }
                    }
                }
        }
    }
}
