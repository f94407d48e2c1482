/*
 * One click handler class serving two screens, with mode set by whichever constructor is used.
 * Mode 0 closes the convert dialog and checks that a games folder is chosen and writable. It then
 * finds the entry's parent directory, derives an output name ending in ".xiso.iso" and asks for
 * confirmation, handing the work to ConfirmClickListener. Mode 1 stores the player count picked
 * from a list and restyles every player-count button so only the clicked one looks selected. The
 * context, items and target fields hold different objects in each mode, so the casts in onClick
 * must match the constructor.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ClickListener implements View.OnClickListener {

    /**
     * 0 runs the library branch; any other value runs the player-count branch.
     */
    public final int mode;
    public final int index;
    public final Object target;
    public final Object items;
    public final Object context;

    public ClickListener(XboxLiveActivity activity, List items, int index, MaterialButton button) {
        this.mode = 1;
        this.context = activity;
        this.items = items;
        this.index = index;
        this.target = button;
    }

    /**
     * Field roles differ from the other constructor: context holds the dialog reference, items the
     * activity and target the entry list.
     */
    public ClickListener(Ref.ObjectRef convertDialogRef, GameLibraryActivity activity, ArrayList entries, int index) {
        this.mode = 0;
        this.context = convertDialogRef;
        this.items = activity;
        this.target = entries;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                Ref.ObjectRef convertDialogRef = (Ref.ObjectRef) context;
                GameLibraryActivity activity = (GameLibraryActivity) items;
                ArrayList<GameEntry> entries = (ArrayList<GameEntry>) target;
                // The dialog is read through the reference at click time, so it may be assigned
                // after this listener is built; null means it never was.
                Object dialog = convertDialogRef.element;

                if (dialog == null) {
                    // Throws UninitializedPropertyAccessException; the throw null after it is
                    // never reached and only ends the path for the compiler.
                    Intrinsics.throwUninitializedPropertyAccessException("convertDialog");
                    throw null;
                }

                ((AlertDialog) dialog).dismiss();

                GameEntry entry = entries.get(index);
                Uri tree = activity.gamesFolderUri;

                if (tree == null) {
                    Toast.makeText(activity, activity.getString(R.string.library_no_folder), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!activity.hasWritePermission(tree)) {
                    Toast.makeText(activity, activity.getString(R.string.library_convert_write_permission), Toast.LENGTH_LONG).show();
                    // Reopens the folder picker at the same tree so the user can grant write
                    // access, then stops; the conversion is not retried here.
                    activity.folderPickerLauncher.launch(tree);
                    return;
                }

                // A null result, meaning the entry's directory could not be found under the tree,
                // aborts with a message.
                DocumentFile folder = GameLibraryActivity.findParentDirectory(DocumentFile.fromTreeUri(activity, tree), entry.relativePath);

                if (folder == null) {
                    Toast.makeText(activity, activity.getString(R.string.library_convert_resolve_failed), Toast.LENGTH_LONG).show();
                    return;
                }

                // With no '/' in the path, the whole path is the name. For example,
                // "games/Demo.ISO" gives "Demo.ISO".
                String name = StringsKt.substringAfterLast(entry.relativePath, '/', entry.relativePath);
                Locale locale = Locale.ROOT;
                // Locale.ROOT keeps the check independent of the device language. "Demo.ISO"
                // lowercases to end in ".iso", so 4 characters are dropped, giving "Demo" and then
                // "Demo.xiso.iso"; "Demo.bin" would become "Demo.bin.xiso.iso".
                String outputName = StringsKt.endsWith(name.toLowerCase(locale), ".iso", false) ? StringsKt.dropLast(name, 4) : name;
                String outputFileName = outputName + ".xiso.iso";
                // output is null when no such file exists yet; an existing regular file is passed
                // on to the confirm step.
                DocumentFile output = folder.findFile(outputFileName);

                // If findFile returns a directory, the conversion stops here.
                if (output != null && output.isDirectory()) {
                    Toast.makeText(activity, activity.getString(R.string.library_convert_create_output_failed), Toast.LENGTH_LONG).show();
                    return;
                }

                MaterialAlertDialogBuilder confirm = new MaterialAlertDialogBuilder(activity, 0);

                String text = activity.getString(R.string.library_convert_confirm_message, outputFileName);

                confirm.setTitle(R.string.library_convert_confirm_title);

                confirm.setMessage(text);

                // Hands over the looked-up output, which may be null, together with the entry and
                // the file name.
                confirm.setPositiveButton(R.string.library_convert_action, new ConfirmClickListener(output, activity, outputFileName, entry, 0));

                // A null listener means Cancel only dismisses the dialog.
                confirm.setNegativeButton(android.R.string.cancel, null);

                confirm.show();
            }
            default -> {
                XboxLiveActivity activity = (XboxLiveActivity) context;
                List values = (List) items;
                MaterialButton selectedButton = (MaterialButton) target;

                Intrinsics.checkNotNullParameter(selectedButton, "$btn");

                // The list entry at index must be a Number; its int value becomes the player
                // count.
                activity.selectedPlayerCount = ((Number)values.get(index)).intValue();

                // Every button is restyled on each click, which clears the highlight from the one
                // chosen before.
                for (Object buttonObject : activity.playerCountButtons) {
                    MaterialButton button = (MaterialButton) buttonObject;
                    boolean isSelected = Intrinsics.areEqual(button, selectedButton);

                    // Colours are ARGB ints: one value for the selected button and a different one
                    // for the rest.
                    button.setTextColor(isSelected ? 0xFFC6FF00 : 0x88FFFFFF);

                    button.setStrokeColor(ColorStateList.valueOf(isSelected ? 0xFFC6FF00 : 0x44FFFFFF));
                }
            }
        }
    }
}
