package Ali.Xanite;

import Ali.Xanite.green.R;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Tile with chamfered corners, drawn behind a cover image, a title and an optional subtitle. When
 * selected, the solid fill becomes a horizontal gradient.
 */
public final class GameTileView extends FrameLayout {
    public final Paint fillPaint;
    public final Path bladePath;
    public final Paint strokePaint;
    public final float cornerRadius;
    public final ImageView coverImage;
    public final TextView titleView;
    public final TextView subtitleView;
    public boolean bladeSelected;
    public String gameTitle;
    public String subtitle;

    public GameTileView(GameLibraryActivity context) {
        super(context, null, 0);
        this.bladePath = new Path();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the diagonal corner edges.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.FILL);
        this.fillPaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(1.5f);
        this.strokePaint = paint2;
        this.gameTitle = "";
        this.subtitle = "";
        // A 10dp corner cut in pixels: density 2.0 gives 20px.
        this.cornerRadius = getResources().getDisplayMetrics().density * 10.0f;
        setPadding((int) (16 * getResources().getDisplayMetrics().density), (int) (8 * getResources().getDisplayMetrics().density), (int) (16 * getResources().getDisplayMetrics().density), (int) (8 * getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (74 * getResources().getDisplayMetrics().density));
        ImageView imageView = new ImageView(context);
        // 48dp square cover. Gravity 8388627 is START | CENTER_VERTICAL.
        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) (48 * imageView.getResources().getDisplayMetrics().density), (int) (48 * imageView.getResources().getDisplayMetrics().density), 8388627));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.coverImage = imageView;
        TextView textView = new TextView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2, 8388627);
        // A 58dp start margin clears the 48dp cover plus a 10dp gap. A 100dp end margin leaves
        // room for the 94dp subtitle.
        layoutParams.setMarginStart((int) (58 * textView.getResources().getDisplayMetrics().density));
        layoutParams.setMarginEnd((int) (100 * textView.getResources().getDisplayMetrics().density));
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(14.0f);
        // Style 1 is Typeface.BOLD.
        textView.setTypeface(null, 1);
        textView.setTextColor(FileUtils.resolveColor(context, R.attr.xenraText));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView = textView;
        TextView textView2 = new TextView(context);
        // Gravity 8388629 is END | CENTER_VERTICAL, so the subtitle sits on the right.
        textView2.setLayoutParams(new FrameLayout.LayoutParams((int) (94 * textView2.getResources().getDisplayMetrics().density), -2, 8388629));
        textView2.setTextSize(11.0f);
        textView2.setTextColor(FileUtils.resolveColor(context, R.attr.xenraTextMuted));
        textView2.setMaxLines(1);
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        // 8 is View.GONE. setSubtitle shows the subtitle only for non-empty text.
        textView2.setVisibility(8);
        this.subtitleView = textView2;
        addView(this.coverImage);
        addView(this.titleView);
        addView(this.subtitleView);
        // ViewGroups skip onDraw by default. Without this call the outline would never paint.
        setWillNotDraw(false);
        updateColors();
    }

    public final void updateColors() {
        if (this.bladeSelected) {
            // The gradient takes its width from this moment. onSizeChanged runs updateColors again,
            // so the gradient follows the tile's width.
            float width = getWidth();
            float f = 0.0f;
            int[] colors = {FileUtils.resolveColor(getContext(), R.attr.xenraAccent), FileUtils.resolveColor(getContext(), R.attr.xenraBladeSelectedEnd)};
            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
            this.fillPaint.setShader(new LinearGradient(0.0f, 0.0f, width, f, colors, null, tileMode));
            this.strokePaint.setColor(FileUtils.resolveColor(getContext(), R.attr.xenraBladeSelectedStroke));
            this.titleView.setTextColor(FileUtils.resolveColor(getContext(), R.attr.xenraBladeSelectedText));
            this.subtitleView.setTextColor(FileUtils.resolveColor(getContext(), R.attr.xenraBladeSelectedTextMuted));
            return;
        }
        // The shader is cleared because a shader on the paint overrides its solid colour.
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
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Fill first, then stroke, then the children, so the text and image sit on top of the
        // outline.
        canvas.drawPath(this.bladePath, this.fillPaint);
        canvas.drawPath(this.bladePath, this.strokePaint);
        super.onDraw(canvas);
    }

    @Override // android.view.View
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        float f = newWidth;
        float f2 = newHeight;
        // The path traces an octagon with every corner cut by cornerRadius at 45 degrees. With
        // width 300 and r 20, the top edge runs from x=20 to x=280.
        this.bladePath.rewind();
        float f3 = this.cornerRadius;
        this.bladePath.moveTo(f3, 0.0f);
        this.bladePath.lineTo(f - f3, 0.0f);
        this.bladePath.lineTo(f, f3);
        this.bladePath.lineTo(f, f2 - f3);
        this.bladePath.lineTo(f - f3, f2);
        this.bladePath.lineTo(f3, f2);
        this.bladePath.lineTo(0.0f, f2 - f3);
        this.bladePath.lineTo(0.0f, f3);
        this.bladePath.close();
        updateColors();
    }

    public final void setBladeSelected(boolean z) {
        this.bladeSelected = z;
        updateColors();
        invalidate();
    }

    public final void setGameTitle(String v) {
        Intrinsics.checkNotNullParameter(v, "v");
        this.gameTitle = v;
        this.titleView.setText(v);
    }

    /**
     * Framework selection changes, such as from a list, drive the tile's colours too.
     */
    @Override // android.view.View
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBladeSelected(selected);
    }

    public final void setSubtitle(String v) {
        Intrinsics.checkNotNullParameter(v, "v");
        this.subtitle = v;
        this.subtitleView.setText(v);
        // 0 is VISIBLE and 8 is GONE, so an empty string hides the subtitle.
        this.subtitleView.setVisibility(v.length() > 0 ? 0 : 8);
    }
}
