package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Intent;
import android.widget.EditText;

public final class XboxLiveDialogAction implements f4.a_2 {
   
    public final int mode;
    
    public final XboxLive360Activity activity;

    public XboxLiveDialogAction(XboxLive360Activity xboxLive360Activity, int mode) {
        this.mode = mode;
        this.activity = xboxLive360Activity;
    }

    /**
     * Mode 0 shows the gamertag dialog; any other mode opens the game library. Both return Unit.
     */
    @Override
    public final Object a() {
        int i = this.mode;
        r3.Unit unit = r3.Unit.a;
        XboxLive360Activity activity = this.activity;
        switch (i) {
            case 0:
                int flags = XboxLive360Activity.NO_FLAGS;
                EditText editText = new EditText(activity);
                String string = activity.getSharedPreferences("xaniteog_prefs", 0).getString("x360_gamertag", null);
                // A missing gamertag, or one that fails the x5.i.a check, falls back to "Xenra" as
                // the prefilled text.
                if (string == null || !x5.i.a(string)) {
                    string = null;
                }
                editText.setText(string == null ? "Xenra" : string);
                // Places the cursor after the prefilled text so typing appends to it.
                editText.setSelection(editText.getText().length());
                editText.setTextColor(FileUtils.resolveColor(activity, R.attr.xenraText));
                editText.setHintTextColor(FileUtils.resolveColor(activity, R.attr.xenraTextTertiary));
                editText.setBackgroundColor(FileUtils.resolveColor(activity, R.attr.xenraSurfaceVariant));
                editText.setPadding(16, 12, 16, 12);
                d3.b_2 dialogBuilder = new d3.b_2(activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                dialogBuilder.m(R.string.xbl360_gamertag_title);
                dialogBuilder.j(R.string.xbl360_gamertag_message);
                ((h.b_2) dialogBuilder.d).t = editText;
                dialogBuilder.k(android.R.string.cancel, null);
                dialogBuilder.l(android.R.string.ok, null);
                h.f_2 dialog = dialogBuilder.c();
                // Registered before show() so it runs on this showing, once the dialog and its
                // buttons exist.
                dialog.setOnShowListener(new DialogShowListener(dialog, editText, activity, 0));
                dialog.show();
                return unit;
            default:
                int flags2 = XboxLive360Activity.NO_FLAGS;
                g4.Intrinsics.e(activity, "this$0");
                activity.startActivity(new Intent(activity, (Class<?>) GameLibraryActivity.class));
                // Must follow startActivity directly for the slide-in and fade-out animations to
                // apply.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
                return unit;
        }
    }
}
