package Ali.Xanite;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Maps a picker result to a storage slot: index 0 fills MCPX, 1 fills FLASH, and any other index
 * falls through to HDD.
 */
public final class SetupUriCallback implements ActivityResultCallback {
    public final int slotIndex;
    public final SetupWizardActivity.StorageSlotPicker owner;

    public SetupUriCallback(SetupWizardActivity.StorageSlotPicker storageSlotPicker, int slotIndex) {
        this.slotIndex = slotIndex;
        this.owner = storageSlotPicker;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int index = this.slotIndex;
        // A null result casts without error, so setSlotUri receives null as is.
        Uri uri = (Uri) obj;
        switch (index) {
            case 0:
                SetupWizardActivity.StorageSlotPicker storageSlotPicker = this.owner;
                // Throws before setSlotUri when the owner is null.
                Intrinsics.checkNotNullParameter(storageSlotPicker, "this$0");
                storageSlotPicker.setSlotUri(uri, ShortcutSlot.MCPX);
                return;
            case 1:
                SetupWizardActivity.StorageSlotPicker storageSlotPicker2 = this.owner;
                Intrinsics.checkNotNullParameter(storageSlotPicker2, "this$0");
                storageSlotPicker2.setSlotUri(uri, ShortcutSlot.FLASH);
                return;
            default:
                SetupWizardActivity.StorageSlotPicker storageSlotPicker3 = this.owner;
                Intrinsics.checkNotNullParameter(storageSlotPicker3, "this$0");
                storageSlotPicker3.setSlotUri(uri, ShortcutSlot.HDD);
                return;
        }
    }
}
