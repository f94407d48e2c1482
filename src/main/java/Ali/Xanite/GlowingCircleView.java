/*
 * Draws two concentric strokes over the ImageView's own content: a fixed 5dp accent ring and,
 * beneath it, a translucent glow whose width and alpha grow with animationProgress. An animator
 * created on attach runs from 0 to 1 and back forever, reports through AnimatorUpdateHandler, and
 * is cancelled on detach.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The dashboard's emblem: an accent-coloured ring with a soft glow that slowly pulses.
 */
public final class GlowingCircleView extends ImageView {
    /** Phase of the pulse, 0..1 (AnimatorUpdateHandler kind 1). */
    public float animationProgress;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;

    public GlowingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int accent = FileUtils.resolveColor(context, R.attr.xenraAccent);
        float density = getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(density * 5f);
        ring.setColor(accent);
        glow.setStyle(Paint.Style.STROKE);
        glow.setColor(accent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2400L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // With REVERSE, each 2400 ms leg alternates direction, so one full pulse out and back
        // takes 4.8 s.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new AnimatorUpdateHandler(1, this));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // For a 200×100 view, min(cx, cy) is 50, which gives radius 31 and spread 19, so the glow
        // stroke swings between 11.4 and 19 px and its alpha between 40 and 100. Because a stroke
        // is centred on its path, only half of it extends past the radius, which keeps the glow
        // inside the view.
        float radius = Math.min(cx, cy) * 0.62f;
        float spread = Math.min(cx, cy) - radius;
        glow.setStrokeWidth(spread * (0.6f + 0.4f * animationProgress));
        glow.setAlpha((int) (40 + 60 * animationProgress));
        // The glow is drawn first, so the solid ring paints over it.
        canvas.drawCircle(cx, cy, radius, glow);
        canvas.drawCircle(cx, cy, radius, ring);
    }
}
