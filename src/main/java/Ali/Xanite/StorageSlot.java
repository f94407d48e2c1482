/*
 * Names each of the three storage devices the setup wizard configures, with where its URI is saved
 * and the views that show its path, status and warning. Code that iterates values() or indexes by
 * ordinal() depends on the declaration order staying the same.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

/**
 * Ties each storage slot to its device type, the preference key holding its URI, and three view
 * ids. The order MCPX, FLASH, HDD matches picker indexes 0, 1, 2.
 */
public enum StorageSlot {
    MCPX(StorageType.MCPX, "mcpxUri", R.id.mcpx_path_text, R.id.setup_status_mcpx, R.id.mcpx_warning_text),
    FLASH(StorageType.FLASH, "flashUri", R.id.flash_path_text, R.id.setup_status_flash, R.id.flash_warning_text),
    HDD(StorageType.HDD, "hddUri", R.id.hdd_path_text, R.id.setup_status_hdd, R.id.hdd_warning_text);

    /**
     * The device kind for this slot. Each slot maps to the StorageType constant of the same name.
     */
    public final StorageType device;
    public final int pathTextId;
    public final int statusId;
    /**
     * The preference key under which the picked URI for this slot is stored.
     */
    public final String uriKey;
    public final int warningTextId;

    /**
     * Every view id is a layout resource, so each slot needs matching views in the layout that
     * uses them.
     */
    StorageSlot(StorageType storageType, String uriKey, int pathTextId, int statusId, int warningTextId) {
        this.device = storageType;
        this.uriKey = uriKey;
        this.pathTextId = pathTextId;
        this.statusId = statusId;
        this.warningTextId = warningTextId;
    }
}
