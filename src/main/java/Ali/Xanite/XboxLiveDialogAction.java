/*
 * Dialog action bound to the Xbox Live screen, with mode choosing what invoke does. Mode 0 opens a
 * gamertag prompt prefilled from shared preferences. Any other mode opens the game library with a
 * slide-in transition. Both return Unit.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

public final class XboxLiveDialogAction implements kotlin.jvm.functions.Function0 {
   
    public final int mode;
    
    public final XboxLive360Activity activity;

    public XboxLiveDialogAction(XboxLive360Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int currentMode = this.mode;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        XboxLive360Activity activity = this.activity;
        switch (currentMode) {
            case 0:
                EditText editText = new EditText(activity);
                String savedGamertag = activity.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).getString("x360_gamertag", null);
                // A missing gamertag, or one that fails the GamertagValidator.isValid check, falls back to "Xenra" as
                // the prefilled text.
                if (savedGamertag == null || !GamertagValidator.isValid(savedGamertag)) {
                    savedGamertag = null;
                }
                editText.setText(savedGamertag == null ? "Xenra" : savedGamertag);
                // Places the cursor at the end of the prefilled text, for example after the fifth
                // character of "Xenra".
                editText.setSelection(editText.getText().length());
                // Colors come from theme attributes, so the field follows the active theme.
                editText.setTextColor(FileUtils.resolveColor(activity, R.attr.xenraText));
                editText.setHintTextColor(FileUtils.resolveColor(activity, R.attr.xenraTextTertiary));
                editText.setBackgroundColor(FileUtils.resolveColor(activity, R.attr.xenraSurfaceVariant));
                // setPadding takes pixels, not dp.
                editText.setPadding(16, 12, 16, 12);
                com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                dialogBuilder.setTitle(R.string.xbl360_gamertag_title);
                dialogBuilder.setMessage(R.string.xbl360_gamertag_message);
                dialogBuilder.setView(editText);
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                // OK gets a null listener here. DialogShowListener, attached before show(),
                // receives the dialog, the field and the activity when the dialog appears.
                dialogBuilder.setPositiveButton(android.R.string.ok, null);
                androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
                dialog.setOnShowListener(new DialogShowListener(dialog, editText, activity, 0));
                dialog.show();
                return unit;
            default:
                // Throws if the stored activity is null, before it is used to start the library.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(activity, (Class<?>) GameLibraryActivity.class));
                // This is called right after startActivity so that the given enter and exit
                // animations apply to this transition.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
                return unit;
        }
    }
}
