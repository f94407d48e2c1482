/*
 * Handles a tap on a snapshot list entry. It reads that entry's slot number, closes the chooser
 * dialog, and starts MainActivity with the slot as an extra so the snapshot loads automatically.
 * The library screen then finishes.
 */
package Ali.Xanite;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;

public final class SnapshotSlotClickListener implements AdapterView.OnItemClickListener {
    public final ArrayList snapshots;
    public final Ref.ObjectRef dialogHolder;
    public final GameLibraryActivity activity;

    public SnapshotSlotClickListener(ArrayList snapshots, Ref.ObjectRef dialogRef, GameLibraryActivity gameLibraryActivity) {
        this.snapshots = snapshots;
        this.dialogHolder = dialogRef;
        this.activity = gameLibraryActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The position indexes snapshots directly, so the list must be in the same order as the
        // adapter's items.
        int slotId = ((SaveSlotEntry) this.snapshots.get(position)).slot;
        Ref.ObjectRef dialogRef = this.dialogHolder;
        Object dialog = dialogRef.element;
        // The dialog must be stored in the holder before any item can be clicked. An empty holder
        // throws instead of navigating.
        if (dialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
            throw null;
        }
        ((AlertDialog) dialog).dismiss();
        GameLibraryActivity gameLibraryActivity = this.activity;
        Intent intent = new Intent(gameLibraryActivity, MainActivity.class);
        // MainActivity reads the slot number under this exact key.
        intent.putExtra("Ali.Xanite.extra.AUTO_LOAD_SNAPSHOT_SLOT", slotId);
        gameLibraryActivity.startActivity(intent);
        // Finishing removes the library from the back stack, so pressing back from the game does
        // not return to it.
        gameLibraryActivity.finish();
    }
}
