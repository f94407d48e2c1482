package Ali.Xanite;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Once a gamertag dialog shows, its OK button checks the entry before the dialog may close: kind 0
 * on the Xbox 360 screen, kind 1 on the original Xbox screen (MultiActionClickListener 1 and 2).
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final Object activity;
    public final int kind;

    public DialogShowListener(AlertDialog dialog, EditText input, Object activity, int kind) {
        this.dialog = dialog;
        this.input = input;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface shown) {
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new MultiActionClickListener(this.input, this.activity, this.dialog, this.kind + 1));
    }
}
