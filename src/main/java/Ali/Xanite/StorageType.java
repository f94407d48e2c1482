/*
 * Kinds of console storage device, each used by exactly one StorageSlot.
 */
package Ali.Xanite;

/**
 * The order of declaration fixes each constant's ordinal().
 */
public enum StorageType {
    MCPX,
    FLASH,
    HDD,
}
