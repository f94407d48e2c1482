package Ali.Xanite;

import Ali.Xanite.green.R;

import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Mode 0 handles the games-folder pick. Any other mode handles a custom cover image for
 * pendingCoverEntry.
 */
public final class GameLibraryPickCallback implements androidx.activity.result.ActivityResultCallback {
    public final int mode;
    public final GameLibraryActivity activity;

    public GameLibraryPickCallback(GameLibraryActivity gameLibraryActivity, int i) {
        this.mode = i;
        this.activity = gameLibraryActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        GameLibraryActivity gameLibraryActivity = this.activity;
        Uri uri = (Uri) obj;
        switch (this.mode) {
            case 0:
                if (uri != null) {
                    try {
                        // The persisted grant lets the folder URI saved below open again after a
                        // restart. SecurityException is ignored.
                        gameLibraryActivity.getContentResolver().takePersistableUriPermission(uri, 3);
                    } catch (SecurityException e) {
                    }
                    gameLibraryActivity.gamesFolderUri = uri;
                    gameLibraryActivity.getPrefs().edit().putString("gamesFolderUri", uri.toString()).apply();
                    // Both caches are cleared before the rescan, so nothing cached from the
                    // previous folder is reused.
                    gameLibraryActivity.coverCache.clear();
                    gameLibraryActivity.titleCache.clear();
                    gameLibraryActivity.scanGamesFolder();
                }
                break;
            default:
                GameEntry gameEntry = gameLibraryActivity.pendingCoverEntry;
                if (gameEntry != null) {
                    // The pending entry is cleared before the URI is checked, so a cancelled pick
                    // also drops it.
                    gameLibraryActivity.pendingCoverEntry = null;
                    if (uri != null) {
                        File customDir = new File(gameLibraryActivity.getFilesDir(), "custom_covers");
                        // The mkdirs result is ignored. If the folder is missing, FileOutputStream
                        // throws FileNotFoundException, which the IOException catch below reports.
                        if (!customDir.exists()) {
                            customDir.mkdirs();
                        }
                        File destFile = gameLibraryActivity.customCoverFile(gameEntry);
                        try {
                            InputStream inputStream = gameLibraryActivity.getContentResolver().openInputStream(uri);
                            if (inputStream == null) {
                                // 0 is Toast.LENGTH_SHORT.
                                Toast.makeText(gameLibraryActivity, gameLibraryActivity.getString(R.string.library_custom_cover_failed), 0).show();
                                return;
                            }
                            try {
                                FileOutputStream out = new FileOutputStream(destFile);
                                try {
                                    kotlin.io.ByteStreamsKt.copyTo(inputStream, out, 8192);
                                } catch (Throwable t) {
                                    // closes the stream, keeping the original failure
                                    out.close();
                                    throw t;
                                }
                                out.close();
                            } catch (Throwable t) {
                                // Closes the input on any failure, including one from closing the
                                // output. Rethrown IOExceptions end in the failure toast; other
                                // throwables leave the handler.
                                inputStream.close();
                                throw t;
                            }
                            inputStream.close();
                            // Only this title's cache entry is dropped, so the refreshed grid
                            // loads the new cover file and not the cached image.
                            gameLibraryActivity.coverCache.remove(GameLibraryActivity.coverKey(gameEntry.title));
                            gameLibraryActivity.refreshGameList();
                            Toast.makeText(gameLibraryActivity, gameLibraryActivity.getString(R.string.library_custom_cover_set), 0).show();
                        } catch (IOException e2) {
                            Toast.makeText(gameLibraryActivity, gameLibraryActivity.getString(R.string.library_custom_cover_failed), 0).show();
                        }
                    }
                }
                break;
        }
    }
}
