/*
 * Handles taps on the game library screen, with the action number fixed at construction choosing
 * the response. Action 0 gathers plain ISO entries that lack X360 info and offers them as buttons
 * in a dialog, refusing while activity.isConverting is set. Actions 1 and 2 call refreshLibrary
 * with false and true. Action 3 opens the all-files-access settings screen, and 4 backs out of
 * game details or finishes the activity. Any other value launches activity.selectedGame. All state
 * is read from the activity at click time, so one handler keeps up as the library changes.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Ref;
import java.util.ArrayList;

public final class GameLibraryClickHandler implements View.OnClickListener {
    /**
     * Selects the branch of onClick; every value outside 0 to 4 launches the selected game.
     */
    public final int action;
    public final GameLibraryActivity activity;

    public GameLibraryClickHandler(GameLibraryActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // A conversion already running blocks a new pick, and the user only gets a short
                // toast.
                if (activity.isConverting) {
                    Toast.makeText(activity, activity.getString(R.string.library_convert_busy), Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<GameEntry> candidates = new ArrayList<>();
                    // Only entries with no X360 info whose disc image is REGULAR_ISO qualify, so
                    // an empty list means there is nothing to offer.
                    for (GameEntry entry : activity.gameEntries) {
                        if (!entry.hasX360Info() && entry.discImageFormat == DiscFormat.REGULAR_ISO) {
                            candidates.add(entry);
                        }
                    }
                    if (candidates.isEmpty()) {
                        Toast.makeText(activity, activity.getString(R.string.library_convert_none), Toast.LENGTH_SHORT).show();
                    } else {
                        ArrayList<String> labelList = new ArrayList<>(candidates.size());
                        for (GameEntry entry : candidates) {
                            // Each button shows two lines, the title above the relative path, so
                            // entries sharing a title can be told apart.
                            labelList.add(entry.title + "\n" + entry.relativePath);
                        }
                        String[] labels = labelList.toArray(new String[0]);
                        // Pixel sizes below are dp values times density; at density 2.0 the
                        // padding becomes 40 px at the sides and 24 px at the top, and each button
                        // gets a 16 px bottom margin.
                        float density = activity.getResources().getDisplayMetrics().density;
                        Ref.ObjectRef dialogRef = new Ref.ObjectRef();
                        LinearLayout buttonList = new LinearLayout(activity);
                        buttonList.setOrientation(LinearLayout.VERTICAL);
                        int sidePadding = (int)(20 * density);
                        int topPadding = (int)(12 * density);
                        buttonList.setPadding(sidePadding, topPadding, sidePadding, 0);
                        int i = 0;
                        for (String text : labels) {
                            // The outlined style is passed as the default style attribute, and
                            // setAllCaps(false) keeps titles and paths in their own letter case.
                            MaterialButton button = new MaterialButton(activity, null, R.attr.materialButtonOutlinedStyle);
                            button.setText(text);
                            button.setAllCaps(false);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.bottomMargin = (int)(8 * density);
                            button.setLayoutParams(params);
                            // The index i matches the entry's position in candidates because
                            // buttons are added in list order. dialogRef is still empty here and
                            // is filled once the dialog is created below.
                            button.setOnClickListener(new ClickListener(dialogRef, activity, candidates, i));
                            buttonList.addView(button);
                            i++;
                        }
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                        builder.setTitle(R.string.library_convert_pick_title);
                        builder.setView(buttonList);
                        // The cancel button has no listener, so it only closes the dialog.
                        builder.setNegativeButton(android.R.string.cancel, null);
                        Dialog dialog = builder.create();
                        // dialogRef is filled before show(), so by the time any button can be
                        // tapped its listener holds the created dialog.
                        dialogRef.element = dialog;
                        dialog.show();
                    }
                }
                break;
            case 1:
                activity.refreshLibrary(false);
                break;
            case 2:
                activity.refreshLibrary(true);
                break;
            case 3:
                // Below API 30 (Android R) this action does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // First tries the per-app all-files-access screen, addressed by a package: URI
                    // built from this app's package name.
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Falls back to the general all-files-access screen, which takes no data
                        // URI, when no activity handles the per-app one.
                        Intent allFilesIntent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                        allFilesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            activity.startActivity(allFilesIntent);
                        } catch (Throwable th) {
                            kotlin.ResultKt.createFailure(th);
                        }
                    }
                }
                break;
            case 4:
                // With a game's details open, this closes them instead of leaving the screen.
                if (activity.selectedGame != null) {
                    activity.closeGameDetails();
                } else {
                    activity.finish();
                }
                break;
            default:
                // Nothing happens when no game is selected.
                GameEntry entry = activity.selectedGame;
                if (entry != null) {
                    activity.launchGame(entry);
                }
                break;
        }
    }
}
