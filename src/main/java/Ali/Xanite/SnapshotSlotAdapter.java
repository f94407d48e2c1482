/*
 * Backs a list of snapshot save slots, turning each SaveSlotEntry into a row with its label, game
 * title and either a thumbnail or a placeholder. Kind 0 serves a GameLibraryActivity and any other
 * kind a MainActivity. The two paths differ only in their casts and the action number given to the
 * thumbnail's click listener. Item ids are slot numbers, so two entries with the same slot share
 * an id.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;

/**
 * With kind 0, items must be an ArrayList of SaveSlotEntry and activity a GameLibraryActivity. Any
 * other kind expects SaveSlotEntry items and a MainActivity. A mismatch fails with a
 * ClassCastException when rows are read or bound.
 */
public final class SnapshotSlotAdapter extends BaseAdapter {
    public final int kind;
    public final List items;
    public final Activity activity;

    public SnapshotSlotAdapter(List items, Activity activity, int kind) {
        this.kind = kind;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Kind 0 casts to ArrayList before sizing, while other kinds use the List directly; the
        // count is the same either way.
        int kind = this.kind;
        switch (kind) {
            case 0:
                List list = this.items;
                return ((ArrayList) list).size();
            default:
                return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                List list = this.items;
                return (SaveSlotEntry)((ArrayList) list).get(position);
            default:
                return (SaveSlotEntry) items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's slot number widened to long, not its position; slot 3 at position
        // 0 gets id 3.
        long id = 0L;
        switch (this.kind) {
            case 0:
                List list = this.items;
                id = ((SaveSlotEntry)((ArrayList) list).get(position)).slot;
                break;
            default:
                id = ((SaveSlotEntry)items.get(position)).slot;
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        switch (this.kind) {
            case 0:
                Activity activity = this.activity;
                GameLibraryActivity gameLibraryActivity = (GameLibraryActivity)activity;
                Intrinsics.checkNotNullParameter(parent, "parent");
                // A recycled row is reused as is, so each view inside it is reset below, its click
                // listener included.
                if (convertView == null) {
                    row = gameLibraryActivity.getLayoutInflater().inflate(R.layout.item_snapshot_slot, parent, false);
                } else {
                    row = convertView;
                }
                List list = this.items;
                SaveSlotEntry slot = (SaveSlotEntry) ((ArrayList) list).get(position);
                TextView label = (TextView)row.findViewById(R.id.snapshot_slot_label);
                TextView title = (TextView)row.findViewById(R.id.snapshot_game_title);
                TextView hint = (TextView)row.findViewById(R.id.snapshot_preview_hint);
                ImageView thumbnail = (ImageView)row.findViewById(R.id.snapshot_thumbnail);
                label.setText(slot.slotLabel);
                title.setText(slot.gameTitle);
                Bitmap bitmap = slot.thumbnail;
                // With a thumbnail, a tap runs ActionOnClickListener with action 0 for this slot,
                // and the hint asks for a tap.
                if (bitmap != null) {
                    thumbnail.setImageBitmap(bitmap);
                    hint.setText(gameLibraryActivity.getString(R.string.snapshot_preview_tap_hint));
                    hint.setVisibility(View.VISIBLE);
                    thumbnail.setOnClickListener(new ActionOnClickListener(0, gameLibraryActivity, slot));
                } else {
                    // Without one, the placeholder is shown and the listener cleared, so a
                    // recycled row keeps no earlier slot's tap action.
                    thumbnail.setImageResource(R.drawable.ic_xaniteog_image_placeholder);
                    hint.setText(gameLibraryActivity.getString(R.string.snapshot_preview_unavailable));
                    // The hint is made visible in both branches, so no row keeps a hidden hint.
                    hint.setVisibility(View.VISIBLE);
                    thumbnail.setOnClickListener(null);
                }
                return row;
            default:
                Activity activity2 = this.activity;
                MainActivity mainActivity = (MainActivity)activity2;
                Intrinsics.checkNotNullParameter(parent, "parent");
                if (convertView == null) {
                    row = mainActivity.getLayoutInflater().inflate(R.layout.item_snapshot_slot, parent, false);
                } else {
                    row = convertView;
                }
                // Same binding as kind 0, but items is read through the List interface without a
                // cast to ArrayList.
                SaveSlotEntry slotPreview = (SaveSlotEntry)items.get(position);
                TextView label2 = row.findViewById(R.id.snapshot_slot_label);
                TextView title2 = row.findViewById(R.id.snapshot_game_title);
                TextView hint2 = row.findViewById(R.id.snapshot_preview_hint);
                ImageView thumbnail2 = row.findViewById(R.id.snapshot_thumbnail);
                label2.setText(slotPreview.slotLabel);
                title2.setText(slotPreview.gameTitle);
                Bitmap bitmap2 = slotPreview.thumbnail;
                if (bitmap2 != null) {
                    thumbnail2.setImageBitmap(bitmap2);
                    hint2.setText(mainActivity.getString(R.string.snapshot_preview_tap_hint));
                    hint2.setVisibility(View.VISIBLE);
                    // Passes action 1 instead of 0, together with the MainActivity and this slot.
                    thumbnail2.setOnClickListener(new ActionOnClickListener(1, mainActivity, slotPreview));
                } else {
                    thumbnail2.setImageResource(R.drawable.ic_xaniteog_image_placeholder);
                    hint2.setText(mainActivity.getString(R.string.snapshot_preview_unavailable));
                    hint2.setVisibility(View.VISIBLE);
                    thumbnail2.setOnClickListener(null);
                }
                return row;
        }
    }
}
