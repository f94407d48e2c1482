/*
 * A game-library tile that draws an eight-sided blade shape behind a cover image, a bold one-line
 * title and an optional muted subtitle. onSizeChanged rebuilds the shape's path from the new size
 * and the corner cut. updateColors takes colors from theme attributes: a horizontal accent
 * gradient when selected, and a flat fill otherwise. setSelected calls setBladeSelected, which
 * recolors and invalidates. onDraw paints the fill and stroke before the child views, so the
 * children appear on top.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class GameTileView extends FrameLayout {
    /**
     * Holds either a flat color or a gradient shader; updateColors clears the shader in the
     * unselected state because a shader takes precedence over the plain color.
     */
    public final Paint fillPaint;
    /**
     * Empty until the first size change, when onSizeChanged traces the outline.
     */
    public final Path bladePath;
    public final Paint strokePaint;
    /**
     * The length cut from each corner: 10dp, which is 20px at density 2.0.
     */
    public final float cornerRadius;
    public final ImageView coverImage;
    public final TextView titleView;
    public final TextView subtitleView;
    /**
     * Chooses which color set updateColors applies; changed through setBladeSelected or
     * setSelected.
     */
    public boolean bladeSelected;
    public String gameTitle;
    public String subtitle;

    public GameTileView(GameLibraryActivity context) {
        super(context, null, 0);
        this.bladePath = new Path();
        // Anti-aliasing smooths the diagonal corner edges.
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        this.fillPaint = fill;
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        // The stroke is 1.5 raw pixels and is not scaled by density.
        stroke.setStrokeWidth(1.5f);
        this.strokePaint = stroke;
        this.gameTitle = "";
        this.subtitle = "";
        this.cornerRadius = getResources().getDisplayMetrics().density * 10.0f;
        // 16dp of horizontal padding and 8dp of vertical padding; inside it, the children are
        // placed by gravity and margins.
        setPadding((int) (16 * getResources().getDisplayMetrics().density), (int) (8 * getResources().getDisplayMetrics().density), (int) (16 * getResources().getDisplayMetrics().density), (int) (8 * getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (74 * getResources().getDisplayMetrics().density));
        ImageView cover = new ImageView(context);
        // 48dp square cover.
        cover.setLayoutParams(new FrameLayout.LayoutParams((int) (48 * cover.getResources().getDisplayMetrics().density), (int) (48 * cover.getResources().getDisplayMetrics().density), Gravity.START | Gravity.CENTER_VERTICAL));
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.coverImage = cover;
        TextView title = new TextView(context);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        // The 58dp start margin clears the 48dp cover plus a 10dp gap, and the 100dp end margin
        // leaves room for the 94dp subtitle.
        titleParams.setMarginStart((int) (58 * title.getResources().getDisplayMetrics().density));
        titleParams.setMarginEnd((int) (100 * title.getResources().getDisplayMetrics().density));
        title.setLayoutParams(titleParams);
        title.setTextSize(14.0f);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(FileUtils.resolveColor(context, R.attr.xenraText));
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView = title;
        TextView subtitleText = new TextView(context);
        // The subtitle sits at the end, centred vertically.
        subtitleText.setLayoutParams(new FrameLayout.LayoutParams((int) (94 * subtitleText.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        subtitleText.setTextSize(11.0f);
        subtitleText.setTextColor(FileUtils.resolveColor(context, R.attr.xenraTextMuted));
        subtitleText.setMaxLines(1);
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        // setSubtitle shows the subtitle only for non-empty text.
        subtitleText.setVisibility(View.GONE);
        this.subtitleView = subtitleText;
        addView(this.coverImage);
        addView(this.titleView);
        addView(this.subtitleView);
        // FrameLayout skips onDraw by default; clearing this flag lets the blade path be painted.
        setWillNotDraw(false);
        // Applies the unselected colors, since bladeSelected starts false.
        updateColors();
    }

    public final void updateColors() {
        if (this.bladeSelected) {
            // The gradient takes its width from this moment. onSizeChanged runs updateColors again,
            // so the gradient follows the tile's width.
            float width = getWidth();
            // Both y values are 0, so the gradient runs horizontally from the left edge to the
            // right edge.
            float endY = 0.0f;
            int[] colors = {FileUtils.resolveColor(getContext(), R.attr.xenraAccent), FileUtils.resolveColor(getContext(), R.attr.xenraBladeSelectedEnd)};
            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
            this.fillPaint.setShader(new LinearGradient(0.0f, 0.0f, width, endY, colors, null, tileMode));
            this.strokePaint.setColor(FileUtils.resolveColor(getContext(), R.attr.xenraBladeSelectedStroke));
            this.titleView.setTextColor(FileUtils.resolveColor(getContext(), R.attr.xenraBladeSelectedText));
            this.subtitleView.setTextColor(FileUtils.resolveColor(getContext(), R.attr.xenraBladeSelectedTextMuted));
            return;
        }
        this.fillPaint.setShader(null);
        this.fillPaint.setColor(FileUtils.resolveColor(getContext(), R.attr.xenraBladeFill));
        this.strokePaint.setColor(FileUtils.resolveColor(getContext(), R.attr.xenraAccent55));
        this.titleView.setTextColor(FileUtils.resolveColor(getContext(), R.attr.xenraText));
        this.subtitleView.setTextColor(FileUtils.resolveColor(getContext(), R.attr.xenraTextMuted));
    }

    public final boolean getBladeSelected() {
        return this.bladeSelected;
    }

    public final ImageView getCoverImage() {
        return this.coverImage;
    }

    public final String getGameTitle() {
        return this.gameTitle;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        // Fill comes first and stroke second, so the outline sits over the fill; super.onDraw
        // comes last.
        canvas.drawPath(this.bladePath, this.fillPaint);
        canvas.drawPath(this.bladePath, this.strokePaint);
        super.onDraw(canvas);
    }

    @Override // android.view.View
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        float width = newWidth;
        float height = newHeight;
        // rewind clears the previous outline but keeps its storage for reuse.
        this.bladePath.rewind();
        float corner = this.cornerRadius;
        // Traces eight points clockwise and cuts each corner diagonally by cornerRadius. For
        // example, a 300×148 tile with a corner of 20 starts at (20,0), goes to (280,0), then
        // (300,20), then (300,128), and so on.
        this.bladePath.moveTo(corner, 0.0f);
        this.bladePath.lineTo(width - corner, 0.0f);
        this.bladePath.lineTo(width, corner);
        this.bladePath.lineTo(width, height - corner);
        this.bladePath.lineTo(width - corner, height);
        this.bladePath.lineTo(corner, height);
        this.bladePath.lineTo(0.0f, height - corner);
        this.bladePath.lineTo(0.0f, corner);
        this.bladePath.close();
        // Colors are recomputed so that a selected tile's gradient spans the new width.
        updateColors();
    }

    public final void setBladeSelected(boolean selected) {
        this.bladeSelected = selected;
        updateColors();
        // invalidate redraws the tile with the new paints.
        invalidate();
    }

    public final void setGameTitle(String text) {
        this.gameTitle = text;
        this.titleView.setText(text);
    }

    @Override // android.view.View
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Keeps the blade highlight in step with the view's own selected state.
        setBladeSelected(selected);
    }

    public final void setSubtitle(String text) {
        this.subtitle = text;
        this.subtitleView.setText(text);
        // An empty string hides the subtitle.
        this.subtitleView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
