package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * The constructor used fixes the mode: 0 starts an ISO conversion for a library entry, and 1
 * selects an option button.
 */
public final class ClickListener implements View.OnClickListener {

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

    public ClickListener(Ref.ObjectRef context, GameLibraryActivity activity, ArrayList list, int index) {
        this.mode = 0;
        this.context = context;
        this.items = activity;
        this.target = list;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                Ref.ObjectRef convertDialogRef = (Ref.ObjectRef) context;
                GameLibraryActivity activity = (GameLibraryActivity) items;
                ArrayList<GameEntry> entries = (ArrayList<GameEntry>) target;
                byte[] bytes = GameLibraryActivity.BYTES;
                Object dialog = convertDialogRef.element;

                // The convert dialog must be set before this listener runs.
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("convertDialog");
                    throw null;
                }

                ((h.f_2) dialog).dismiss();

                GameEntry entry = entries.get(index);
                Uri tree = activity.libraryFolderUri;

                if (tree == null) {
                    Toast.makeText(activity, activity.getString(R.string.library_no_folder), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Without write access, the user is asked for it and the conversion stops. The
                // click has to be repeated once access is granted.
                if (!activity.hasWritePermission(tree)) {
                    Toast.makeText(activity, activity.getString(R.string.library_convert_write_permission), Toast.LENGTH_LONG).show();
                    activity.writeAccessLauncher.a(tree);
                    return;
                }

                d1.a_2 folder = GameLibraryActivity.resolveParentDirectory(d1.a_2.c(activity, tree), entry.relativePath);

                if (folder == null) {
                    Toast.makeText(activity, activity.getString(R.string.library_convert_resolve_failed), Toast.LENGTH_LONG).show();
                    return;
                }

                String name = o4.f_2.M0(entry.relativePath, '/', entry.relativePath);
                // Locale.ROOT keeps the lowercase check independent of the device language.
                Locale locale = Locale.ROOT;
                String outputName = o4.n_2.e0(SharedHelpers.lowercaseChecked(locale, "ROOT", name, locale, "toLowerCase(...)"), ".iso", false) ? o4.f_2.n0(4, name) : name;
                // Example: a file named "game" gives "game.xiso.iso".
                String outputFileName = outputName + ".xiso.iso";
                d1.a_2 output = folder.b(outputFileName);

                // If folder.b returns a file whose e() holds, the conversion stops here.
                if (output != null && output.e()) {
                    Toast.makeText(activity, activity.getString(R.string.library_convert_create_output_failed), Toast.LENGTH_LONG).show();
                    return;
                }

                d3.b_2 confirm = new d3.b_2(activity, 0);

                String text = activity.getString(R.string.library_convert_confirm_message, outputFileName);

                confirm.m(R.string.library_convert_confirm_title);

                ((h.b_2) confirm.d).f = text;

                // Conversion only starts from the confirm action. Cancel has no listener and just
                // closes the dialog.
                confirm.l(R.string.library_convert_action, new ConfirmClickListener(output, activity, outputFileName, entry, 0));

                confirm.k(android.R.string.cancel, null);

                confirm.h();
            }
            default -> {
                XboxLiveActivity activity = (XboxLiveActivity) context;
                List values = (List) items;
                MaterialButton selectedButton = (MaterialButton) target;
                int value = XboxLiveActivity.CODE;

                Intrinsics.checkNotNullParameter(selectedButton, "$btn");

                // The items list must hold Numbers. The index must be within its range, or the
                // call throws.
                activity.selectedValue = ((Number)values.get(index)).intValue();

                // All option buttons are restyled, so exactly the clicked one is highlighted. Text
                // colour is full-alpha 0xFFC6FF00 when selected and 0x88-alpha white otherwise.
                for (Object buttonObject : activity.optionButtons) {
                    MaterialButton button = (MaterialButton) buttonObject;
                    boolean isSelected = Intrinsics.areEqual(button, selectedButton);

                    button.setTextColor(isSelected ? 0xFFC6FF00 : 0x88FFFFFF);

                    button.setStrokeColor(ColorStateList.valueOf(isSelected ? 0xFFC6FF00 : 0x44FFFFFF));
                }
            }
        }
    }
}
