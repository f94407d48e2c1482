/*
 * Receives the Uri chosen in one of the setup wizard's storage pickers and stores it on the owning
 * picker. The slot index fixed at construction decides which StorageSlot the Uri fills: 0 is MCPX,
 * 1 is FLASH, and any other value is HDD. One callback instance is needed per slot.
 */
package Ali.Xanite;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class SetupUriCallback implements ActivityResultCallback {
    public final int slotIndex;
    public final SetupWizardActivity.StorageSlotPicker owner;

    public SetupUriCallback(SetupWizardActivity.StorageSlotPicker picker, int slotIndex) {
        this.slotIndex = slotIndex;
        this.owner = picker;
    }

    @Override
    public final void onActivityResult(Object result) {
        int index = this.slotIndex;
        // The result is cast without a check, so a non-Uri result throws ClassCastException.
        Uri uri = (Uri) result;
        switch (index) {
            case 0: {
                SetupWizardActivity.StorageSlotPicker picker = this.owner;
                Intrinsics.checkNotNullParameter(picker, "this$0");
                picker.setSlotUri(uri, StorageSlot.MCPX);
                return;
            }
            case 1: {
                SetupWizardActivity.StorageSlotPicker picker = this.owner;
                Intrinsics.checkNotNullParameter(picker, "this$0");
                picker.setSlotUri(uri, StorageSlot.FLASH);
                return;
            }
            // Catches every index other than 0 and 1, including negative ones.
            default: {
                SetupWizardActivity.StorageSlotPicker picker = this.owner;
                Intrinsics.checkNotNullParameter(picker, "this$0");
                picker.setSlotUri(uri, StorageSlot.HDD);
                return;
            }
        }
    }
}
