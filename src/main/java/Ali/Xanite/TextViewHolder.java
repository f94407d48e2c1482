package Ali.Xanite;

import android.widget.TextView;

// View holder wrapping a single TextView.
public final class TextViewHolder extends s1.y0_2 {
    /**
     * Kept typed as TextView, so callers need no cast.
     */
    public final TextView textView;

    public TextViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
