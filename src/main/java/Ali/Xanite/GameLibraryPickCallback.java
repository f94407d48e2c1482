/*
 * Receives a picked Uri for the game library in one of two modes. Mode 0 adopts the chosen folder
 * as the games folder: it persists the folder, drops both cover caches and rescans. Any other mode
 * copies the picked image into the custom cover file of the entry waiting in pendingCoverEntry,
 * then drops that entry's cached cover and refreshes the list. A null Uri, as from a cancelled
 * picker, does nothing, except that cover mode still clears the pending entry.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameLibraryPickCallback implements androidx.activity.result.ActivityResultCallback {
    public final int mode;
    public final GameLibraryActivity activity;

    public GameLibraryPickCallback(GameLibraryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        Uri uri = (Uri) result;
        switch (this.mode) {
            case 0:
                if (uri != null) {
                    try {
                        // If the grant cannot be persisted, the error is swallowed and the folder
                        // is still saved and scanned.
                        activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (SecurityException e) {
                    }
                    activity.gamesFolderUri = uri;
                    activity.getPrefs().edit().putString("gamesFolderUri", uri.toString()).apply();
                    // Both caches are cleared before the scan, so no cover from the previous
                    // folder carries over.
                    activity.coverCache.clear();
                    activity.coverUrlCache.clear();
                    activity.scanGamesFolder();
                }
                break;
            default:
                GameEntry game = activity.pendingCoverEntry;
                if (game != null) {
                    // The pending entry is cleared before the Uri is checked, so a cancelled pick
                    // also ends the request.
                    activity.pendingCoverEntry = null;
                    if (uri != null) {
                        File customDir = new File(activity.getFilesDir(), "custom_covers");
                        if (!customDir.exists()) {
                            // The directory is created when needed. If it cannot be created,
                            // opening the output file throws an IOException, which ends in the
                            // failure toast.
                            customDir.mkdirs();
                        }
                        File destFile = activity.customCoverFile(game);
                        try {
                            InputStream inputStream = activity.getContentResolver().openInputStream(uri);
                            // A null stream reports failure without touching the cache or the
                            // list.
                            if (inputStream == null) {
                                Toast.makeText(activity, activity.getString(R.string.library_custom_cover_failed), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                FileOutputStream out = new FileOutputStream(destFile);
                                try {
                                    // Copies through an 8192-byte buffer. Each stream is closed on
                                    // success and on failure, and an IOException from any step
                                    // reaches the outer catch.
                                    kotlin.io.ByteStreamsKt.copyTo(inputStream, out, 8192);
                                } catch (Throwable t) {
                                    // closes the stream, keeping the original failure
                                    out.close();
                                    throw t;
                                }
                                out.close();
                            } catch (Throwable t) {
                                inputStream.close();
                                throw t;
                            }
                            inputStream.close();
                            // The cached cover for this title is dropped only after a complete
                            // copy, so the refreshed list loads the new file.
                            activity.coverCache.remove(GameLibraryActivity.coverKey(game.title));
                            activity.refreshGameList();
                            Toast.makeText(activity, activity.getString(R.string.library_custom_cover_set), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            Toast.makeText(activity, activity.getString(R.string.library_custom_cover_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }
}
