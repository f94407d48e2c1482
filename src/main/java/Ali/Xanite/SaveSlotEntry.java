/*
 * Holds one slot's number, label, game title and thumbnail, with value equality over all of its
 * fields.
 */
package Ali.Xanite;

import android.graphics.Bitmap;

import java.util.Objects;

/** A single snapshot slot's preview data. */
public final class SaveSlotEntry {
    public final int slot;
    public final String slotLabel;
    public final String gameTitle;
    public final Bitmap thumbnail;

    public SaveSlotEntry(int slot, String slotLabel, String gameTitle, Bitmap thumbnail) {
        this.slot = slot;
        this.slotLabel = slotLabel;
        this.gameTitle = gameTitle;
        this.thumbnail = thumbnail;
    }

    /**
     * Fields are compared in declaration order. The thumbnail goes through Bitmap.equals, which
     * compares identity rather than pixels, so two separately decoded identical images make the
     * entries unequal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SaveSlotEntry)) {
            return false;
        }
        SaveSlotEntry other = (SaveSlotEntry) o;
        if (slot != other.slot) {
            return false;
        }
        if (!Objects.equals(slotLabel, other.slotLabel)) {
            return false;
        }
        if (!Objects.equals(gameTitle, other.gameTitle)) {
            return false;
        }
        if (!Objects.equals(thumbnail, other.thumbnail)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each step adds the next field's hash and multiplies by 31. For example, slot 2 with null
        // label, title and thumbnail gives 62, then 1922, then 59582, plus 0, for a result of
        // 59582.
        int result = Integer.hashCode(slot) * 31;
        result = (Objects.hashCode(slotLabel) + result) * 31;
        result = (Objects.hashCode(gameTitle) + result) * 31;
        return result + (thumbnail == null ? 0 : thumbnail.hashCode());
    }

    @Override
    public final String toString() {
        // The text begins with SnapshotSlotPreview rather than the class name.
        return "SnapshotSlotPreview(slot=" + slot + ", slotLabel=" + slotLabel + ", gameTitle=" + gameTitle
                + ", thumbnail=" + thumbnail + ")";
    }
}
