/*
 * Lets a RecyclerView adapter keep a typed reference to the TextView that is also the item's root
 * view.
 */
package Ali.Xanite;

import android.widget.TextView;

// View holder wrapping a single TextView.
public final class TextViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView textView;

    public TextViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
