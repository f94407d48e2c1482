/*
 * Read-only List view over an enum array that finds elements by ordinal, so lookups take constant
 * time instead of scanning.
 */
package app.enums;

import java.io.Serializable;
import java.util.List;

import Ali.Xanite.FileNames;
import h4.a_2;
import s3.c_2;

public final class EnumEntries extends c_2 implements Serializable, List, a_2 {
    public final Enum[] entries;

    public EnumEntries(Enum[] entries) {
        super(0);
        this.entries = entries;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        Enum entry = (Enum) obj;
        int ordinal = entry.ordinal();
        // An enum counts as contained only if the slot at its ordinal holds that very instance.
        // For {A, B, C}, B has ordinal 1 and entries[1] == B, while a constant of another enum
        // type with ordinal 1 fails the identity check.
        return (ordinal < 0 || ordinal >= this.entries.length) ? false : entry == this.entries[ordinal];
    }

    @Override
    public final int f() {
        // Reports the array length as the list size.
        return entries.length;
    }

    @Override
    public final Object get(int index) {
        int length = this.entries.length;
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException(FileNames.concatWithInts("index: ", ", size: ", index, length));
        }
        return this.entries[index];
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum entry = (Enum) obj;
        int ordinal = entry.ordinal();
        Enum[] values = this.entries;
        int length = values.length;
        return (entry == (ordinal >= 0 && ordinal < length ? values[ordinal] : null)) ? ordinal : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        // Delegates to indexOf, which only ever checks the single slot at the ordinal.
        return indexOf((Enum) obj);
    }
}
