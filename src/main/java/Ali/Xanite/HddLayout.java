/*
 * Three constants plus ENTRIES, which is the Kotlin entries list built from values().
 */
package Ali.Xanite;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Partition layouts the HDD tools can write. The ordinal is handed to the formatter, so the order
 * is part of its contract: retail (C, E, X, Y, Z), retail plus F, retail plus F and G.
 */
public enum HddLayout {
    RETAIL,
    RETAIL_F,
    RETAIL_F_G;

    /**
     * ENTRIES follows declaration order, so each constant's position in it matches its ordinal.
     */
    public static final EnumEntries<HddLayout> ENTRIES = EnumEntriesKt.enumEntries(values());
}
