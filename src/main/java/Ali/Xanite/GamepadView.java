/*
 * Draws an on-screen gamepad with two analog sticks and a set of buttons, turns multi-touch input
 * into stick values and button presses, and reports them to a TouchListener. layoutButtons builds
 * ButtonState and StickState entries in the buttons and sticks maps from the view size. onDraw,
 * the hit tests in onTouchEvent and the edit-mode drag all read and write those same entries, so a
 * relayout replaces every control and releases anything held. Each control stores the pointer id
 * holding it, and later move and up events find their control by that id. Stick input is
 * normalized, passed through a dead zone and smoothed before it is reported, and extra modes show
 * only MENU, let controls be dragged, or hold redraws behind a caller-supplied gate.
 */
package Ali.Xanite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class GamepadView extends View {

    /**
     * Read and written here only through its getter and setter; a MENU release posts a
     * DispatchRunnable2 given this view instead of calling the listener.
     */
    public Function0 onMenuButtonTapped;
    /**
     * When true, stick grabs and button presses also trigger a KEYBOARD_TAP haptic; the click
     * sound on a press does not depend on it.
     */
    public boolean vibrationEnabled;
    /**
     * Swaps the outer and inner places of L3/WHITE and R3/BLACK in layoutButtons, and relabels
     * WHITE and BLACK as LB and RB in onDraw.
     */
    public boolean x360Layout;

    /**
     * Scratch drawing objects shared by every draw call; style, colour, stroke and text settings
     * carry over between calls, so each drawing step sets what it needs before drawing.
     */
    public final Paint paint;
    public final Path path;
    public final RectF rect;
    /**
     * Maps GamepadButton to ButtonState in the insertion order of layoutButtons; that order is the
     * drawing order and, on a press, the order in which overlapping buttons are tried, so the
     * first hit wins.
     */
    public final LinkedHashMap buttons;
    /**
     * Maps HorizontalSide to StickState; sticks are tried before any button, both on a press and
     * when a pointer moves.
     */
    public final LinkedHashMap sticks;

    /**
     * Last smoothed output per side, each axis within -1 to 1; moveStick reads it back as the
     * previous value for the next smoothing step, and resetStick zeroes it.
     */
    public float leftStickX;
    public float leftStickY;
    public float rightStickX;
    public float rightStickY;
    /**
     * Multiplies control sizes but not their anchor positions; the setter keeps it within 0.5 to
     * 2.
     */
    public float scaleFactor;

    /**
     * Receives onStickMoved, onButtonPressed and onButtonReleased; every call site checks for
     * null, so the view runs without a listener.
     */
    public TouchListener controllerListener;

    /**
     * Read-only maps built in the constructor and cast to Map where read; a button with no colour
     * entry falls back to colorAccent, and a button with no label entry draws no text.
     */
    public final Object buttonColors;
    public final Object buttonLabels;

    public final int colorInk;
    public final int colorAccent;
    public final int colorLight;
    public final int colorMuted;

    /**
     * Picks the test by shape ordinal: 1 and 2 test an axis-aligned box, 0 a circle, each enlarged
     * by touchSlop, with edges counting as inside. For a circle of radius 40 at slop 1.16 the
     * reach is 46.4, so a touch 30 right and 35 below the centre gives 900 + 1225 = 2125 against
     * 2152.96 and is a hit.
     */
    public static boolean hitTest(float touchX, float touchY, ButtonState state, float touchSlop) {
        switch (state.shape.ordinal()) {
            case 1:
            case 2:
                // Half-extents include the slop: width 100 at slop 1.28 gives a half-width of 64,
                // reaching 14 past each drawn edge.
                float halfWidth = state.width * touchSlop / 2;
                float halfHeight = state.height * touchSlop / 2;
                PointF center = state.center;
                if (
                        touchX >= center.x - halfWidth
                        && touchX <= center.x + halfWidth
                        && touchY >= center.y - halfHeight
                        && touchY <= center.y + halfHeight
                ) {
                    return true;
                }
                return false;
            case 0:
                float touchRadius = state.radius * touchSlop;
                float dx = touchX - state.center.x;
                float dy = touchY - state.center.y;

                // Squared distances are compared, so no square root is needed.
                return dy * dy + dx * dx <= touchRadius * touchRadius;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Keeps the RGB of color and replaces its alpha after clamping to 0..255, so 300 becomes 255
     * and -5 becomes 0; any alpha already in color is dropped.
     */
    public static int withAlpha(int color, int alpha) {
        return Color.argb(RangesKt.coerceIn(alpha, 0, 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Fills or strokes according to the style already on p, which is why onDraw calls it twice per
     * button; box shapes are laid out in the shared rect.
     */
    public final void drawButton(Canvas canvas, ButtonState state, Paint p) {
        ButtonShape shape = state.shape;
        PointF center = state.center;
        float height = state.height;

        switch (shape.ordinal()) {
            case 1:
            case 2:
                float left = center.x - state.width / 2;
                float top = center.y - height / 2;
                float right = center.x + state.width / 2;
                float bottom = center.y + height / 2;
                RectF rect = this.rect;
                rect.set(left, top, right, bottom);

                float cornerRadius;
                // A PILL gets fully round ends with a corner radius of half its height; the other
                // box shape uses 24% of the height, so height 40 gives corners of 9.6.
                if (shape == ButtonShape.PILL) {
                    cornerRadius = height / 2;
                } else {
                    cornerRadius = height * 0.24f;
                }
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, p);
                return;
            case 0:
                float radius = state.radius;
                canvas.drawCircle(center.x, center.y, radius, p);
                return;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Releases every held stick and button and reports a zero or release for each. It is used on
     * cancel, detach, hide and relayout, so no input stays stuck on.
     */
    public final void resetAll() {
        for (Map.Entry entry : (Set<Map.Entry>) sticks.entrySet()) {
            HorizontalSide side = (HorizontalSide) entry.getKey();
            StickState state = (StickState) entry.getValue();
            // Only sticks held by a pointer are released and reported, so idle sticks send no
            // extra zero.
            if (state.activePointerId != -1) {
                state.activePointerId = -1;
                state.isActive = false;
                state.currentPos.set(0f, 0f);
                // Zeroing the per-side output means the next moveStick smooths from rest instead
                // of from the old value.
                this.resetStick(side);
                TouchListener listener = controllerListener;

                if (listener != null) {
                    listener.onStickMoved(side, 0f, 0f);
                }
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) buttons.entrySet()) {
            GamepadButton button = (GamepadButton) entry.getKey();
            ButtonState state = (ButtonState) entry.getValue();
            // Only pressed buttons get a release, so idle buttons produce no listener call.
            if (state.pressed) {
                // A cancelled MENU touch does not open the menu: only a lift does.
                if (button == GamepadButton.MENU) state.pressed = false;
                this.onButtonReleased(button, state);
            }
        }
    }

    /**
     * Releases whatever the lifted pointer held. A stick match returns at once; otherwise every
     * button whose pointerId matches is released and reported, and a pointer holding nothing
     * changes nothing.
     */
    public final void releasePointer(int pointerId) {
        for (Map.Entry entry : (Set<Map.Entry>) sticks.entrySet()) {
            HorizontalSide side = (HorizontalSide) entry.getKey();
            StickState state = (StickState) entry.getValue();
            if (state.activePointerId == pointerId) {
                state.activePointerId = -1;
                state.isActive = false;
                state.currentPos.set(0f, 0f);
                this.resetStick(side);
                TouchListener listener = controllerListener;
                if (listener != null) {
                    listener.onStickMoved(side, 0f, 0f);
                }

                return;
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) buttons.entrySet()) {
            GamepadButton button = (GamepadButton) entry.getKey();
            ButtonState state = (ButtonState) entry.getValue();
            if (state.pointerId == pointerId) {
                this.onButtonReleased(button, state);
            }
        }
    }

    /**
     * Rebuilds all controls from scratch, so any press or stick in progress is released first and
     * reported to the listener. Sizes come from the smaller screen side capped at 480 dp. For
     * example, at 2340x1080 and density 2.75 the cap is 1320, so scaleDimension is 1080.
     */
    public final void layoutButtons(int width, int height) {
        // Releasing before clearing matters: the old entries are about to be dropped, and without
        // it the listener would never see their release.
        resetAll();
        buttons.clear();
        sticks.clear();
        Resources resources = getResources();
        float maxDimension = 480.0f * resources.getDisplayMetrics().density;
        float scaleDimension = Math.min((float) Math.min(width, height), maxDimension);
        // Sizes scale with scaleFactor while positions below use scaleDimension alone, so a larger
        // scale grows controls in place.
        float size = scaleDimension *
        this.scaleFactor;
        // Each edge offset is the smaller of a share of the view size and a share of
        // scaleDimension; at 2340x1080 the side margin is min(210.6, 216) = 210.6 and the left
        // stick centre min(304.2, 313.2) = 304.2.
        float sideMargin = Math.min((float) width * 0.09f, scaleDimension * 0.2f);
        float leftStickCenterX = Math.min((float) width * 0.13f, scaleDimension * 0.29f);
        float dpadX = Math.min((float) width * 0.36f, scaleDimension * 0.8f);
        float rightSideX = (float) width - sideMargin;
        float rightStickCenterX = (float) width - Math.min((float) width * 0.33f, scaleDimension * 0.73f);
        float faceX = (float) width - Math.min((float) width * 0.12f, scaleDimension * 0.27f);
        float triggerRowY = Math.min((float) height * 0.105f, scaleDimension * 0.105f);
        float smallButtonY = Math.min((float) height * 0.25f, scaleDimension * 0.25f);
        // Lower rows are measured up from the bottom edge; at height 1080 with scaleDimension 1080
        // the stick row lands at 1080 - 324 = 756 and the bottom row at 1080 - 108 = 972.
        float stickRowY = (float) height - Math.min((float) height * 0.3f, scaleDimension * 0.3f);
        float bottomY = (float) height - Math.min((float) height * 0.1f, scaleDimension * 0.1f);
        float triggerWidth = size * 0.25f;
        float triggerHeight = size * 0.095f;
        float smallRadius = size * 0.052f;
        // The second argument is the radius onDraw uses for stroke width and label size, so box
        // buttons pass half their height here.
        ButtonState leftTrigger = new ButtonState(new PointF(sideMargin, triggerRowY), triggerHeight / 2, ButtonShape.ROUNDED_RECT, triggerWidth, triggerHeight, 12);
        buttons.put(GamepadButton.LT, leftTrigger);
        ButtonState rightTrigger = new ButtonState(new PointF(rightSideX, triggerRowY), triggerHeight / 2, ButtonShape.ROUNDED_RECT, triggerWidth, triggerHeight, 12);
        buttons.put(GamepadButton.RT, rightTrigger);
        float stickButtonSpacing = size * 0.12f;
        // In the x360 layout WHITE sits outside L3 on the left and BLACK outside R3 on the right;
        // otherwise the pairs swap with L3 and R3 outermost. Each pair straddles the trigger x by
        // half the spacing.
        if (this.x360Layout) {
            buttons.put(GamepadButton.WHITE, new ButtonState(new PointF(sideMargin - stickButtonSpacing / 2, smallButtonY), smallRadius, null, 0, 0, 124));
            buttons.put(GamepadButton.L3, new ButtonState(new PointF(sideMargin + stickButtonSpacing / 2, smallButtonY), smallRadius, null, 0, 0, 124));
            buttons.put(GamepadButton.R3, new ButtonState(new PointF(rightSideX - stickButtonSpacing / 2, smallButtonY), smallRadius, null, 0, 0, 124));
            buttons.put(GamepadButton.BLACK, new ButtonState(new PointF(rightSideX + stickButtonSpacing / 2, smallButtonY), smallRadius, null, 0, 0, 124));
        } else {
            buttons.put(GamepadButton.L3, new ButtonState(new PointF(sideMargin - stickButtonSpacing / 2, smallButtonY), smallRadius, null, 0, 0, 124));
            buttons.put(GamepadButton.WHITE, new ButtonState(new PointF(sideMargin + stickButtonSpacing / 2, smallButtonY), smallRadius, null, 0, 0, 124));
            buttons.put(GamepadButton.BLACK, new ButtonState(new PointF(rightSideX - stickButtonSpacing / 2, smallButtonY), smallRadius, null, 0, 0, 124));
            buttons.put(GamepadButton.R3, new ButtonState(new PointF(rightSideX + stickButtonSpacing / 2, smallButtonY), smallRadius, null, 0, 0, 124));
        }

        // Both sticks share the stick row; at scale 1 and scaleDimension 1080 the radius is 151.2.
        float stickRadius = size * 0.14f;
        StickState leftStick = new StickState(new PointF(leftStickCenterX, stickRowY), stickRadius);
        sticks.put(HorizontalSide.LEFT, leftStick);
        StickState rightStick = new StickState(new PointF(rightStickCenterX, stickRowY), stickRadius);
        sticks.put(HorizontalSide.RIGHT, rightStick);
        PointF dpadCenter = new PointF(dpadX, stickRowY);
        // Each pad square is centred dpadOffset from the pad centre along one axis; where enlarged
        // hit areas overlap, map order decides which is pressed.
        float dpadOffset = size * 0.098f;
        float dpadRadius = size * 0.05f;
        float dpadSize = size * 0.105f;
        ButtonState dpadUp = new ButtonState(new PointF(dpadCenter.x, dpadCenter.y - dpadOffset), dpadRadius, ButtonShape.ROUNDED_RECT, dpadSize, dpadSize, 12);
        buttons.put(GamepadButton.DPAD_UP, dpadUp);
        ButtonState dpadDown = new ButtonState(new PointF(dpadCenter.x, dpadCenter.y + dpadOffset), dpadRadius, ButtonShape.ROUNDED_RECT, dpadSize, dpadSize, 12);
        buttons.put(GamepadButton.DPAD_DOWN, dpadDown);
        ButtonState dpadLeft = new ButtonState(new PointF(dpadCenter.x - dpadOffset, dpadCenter.y), dpadRadius, ButtonShape.ROUNDED_RECT, dpadSize, dpadSize, 12);
        buttons.put(GamepadButton.DPAD_LEFT, dpadLeft);
        ButtonState dpadRight = new ButtonState(new PointF(dpadCenter.x + dpadOffset, dpadCenter.y), dpadRadius, ButtonShape.ROUNDED_RECT, dpadSize, dpadSize, 12);
        buttons.put(GamepadButton.DPAD_RIGHT, dpadRight);
        PointF faceCenter = new PointF(faceX, stickRowY);
        float faceOffset = size * 0.115f;
        float faceRadius = size * 0.064f;
        // Face buttons form a diamond around faceCenter, each faceOffset away: CROSS below, CIRCLE
        // right, SQUARE left, TRIANGLE above, since screen y grows downward.
        ButtonState aButton = new ButtonState(new PointF(faceCenter.x, faceCenter.y + faceOffset), faceRadius, null, 0, 0, 124);
        buttons.put(GamepadButton.CROSS, aButton);
        ButtonState bButton = new ButtonState(new PointF(faceCenter.x + faceOffset, faceCenter.y), faceRadius, null, 0, 0, 124);
        buttons.put(GamepadButton.CIRCLE, bButton);
        ButtonState xButton = new ButtonState(new PointF(faceCenter.x - faceOffset, faceCenter.y), faceRadius, null, 0, 0, 124);
        buttons.put(GamepadButton.SQUARE, xButton);
        ButtonState yButton = new ButtonState(new PointF(faceCenter.x, faceCenter.y - faceOffset), faceRadius, null, 0, 0, 124);
        buttons.put(GamepadButton.TRIANGLE, yButton);
        float centerButtonWidth = size * 0.13f;
        float centerButtonHeight = size * 0.065f;
        // The centre row is centred on the full width; SELECT and START sit 1.15 widths from MENU,
        // leaving a gap of 0.15 width between pills.
        float centerX = (float) width * 0.5f;
        float centerOffset = centerButtonWidth * 1.15f;
        ButtonState selectButton = new ButtonState(new PointF(centerX - centerOffset, bottomY), centerButtonHeight / 2, ButtonShape.PILL, centerButtonWidth, centerButtonHeight, 12);
        buttons.put(GamepadButton.SELECT, selectButton);
        ButtonState menuButton = new ButtonState(new PointF(centerX, bottomY), centerButtonHeight / 2, ButtonShape.PILL, centerButtonWidth, centerButtonHeight, 12);
        buttons.put(GamepadButton.MENU, menuButton);
        ButtonState startButton = new ButtonState(new PointF(centerX + centerOffset, bottomY), centerButtonHeight / 2, ButtonShape.PILL, centerButtonWidth, centerButtonHeight, 12);
        buttons.put(GamepadButton.START, startButton);
    }

    /**
     * Presses are reported through onButtonPressed and releases through onButtonReleased. MENU is the
     * exception: it posts its action, and only if it was actually pressed, so a reset of an idle
     * MENU does nothing.
     */
    public final void onButtonReleased(GamepadButton button, ButtonState state) {
        // Reading pressed before clearing it lets a MENU whose pressed flag was already cleared
        // skip the post.
        boolean wasPressed = state.pressed;
        state.pressed = false;
        state.pointerId = -1;
        if (button == GamepadButton.MENU) {
            if (wasPressed) {
                // post queues the runnable on the UI thread, so it runs after the current touch or
                // reset has finished.
                this.post(new DispatchRunnable2(1, this));
            }
        } else {
            // MENU never reaches the listener, matching the press path, which also skips it.
            TouchListener listener = controllerListener;
            if (listener != null) {
                listener.onButtonReleased(button);
            }
        }

    }

    /**
     * Also requests a redraw so released controls stop being drawn as pressed.
     */
    public final void resetState() {
        resetAll();
        invalidate();
    }

    public final Function0 getOnMenuButtonTapped() {
        return onMenuButtonTapped;
    }

    public final float getScaleFactor() {
        return scaleFactor;
    }

    public final boolean getVibrationEnabled() {
        return vibrationEnabled;
    }

    public final boolean getX360Layout() {
        return x360Layout;
    }

    /**
     * Ordinal 0 clears the left fields and 1 the right; moveStick uses the same mapping.
     */
    public final void resetStick(HorizontalSide side) {
        switch (side.ordinal()) {
            case 0:
                leftStickX = 0f;
                leftStickY = 0f;
                break;
            case 1:
                rightStickX = 0f;
                rightStickY = 0f;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * The offset from the centre is divided by the radius, or by its own length once the touch is
     * past the rim, so the vector never exceeds length 1. A touch 60 right and 80 up on a stick of
     * radius 100 gives (0.6, -0.8) with magnitude 1, and the same direction 200 away gives the
     * same value.
     */
    public final void moveStick(HorizontalSide side, StickState stick, float touchX, float touchY) {
        PointF center = stick.center;
        PointF currentPos = stick.currentPos;
        float deltaX = touchX - center.x;
        float deltaY = touchY - center.y;

        float dist = (float) Math.sqrt((float) Math.pow(deltaX, 2.0) + (float) Math.pow(deltaY, 2.0));
        boolean isOutside = dist > stick.radius;

        float normalizedX;
        if (isOutside) {
            normalizedX = deltaX / dist;
        } else {
            normalizedX = deltaX / stick.radius;
        }

        float normalizedY;
        if (isOutside) {
            normalizedY = deltaY / dist;
        } else {
            normalizedY = deltaY / stick.radius;
        }

        float magnitude = (float) Math.sqrt((float) Math.pow(normalizedX, 2.0) + (float) Math.pow(normalizedY, 2.0));
        // Guards against rounding pushing a unit-length vector just above 1.
        if (magnitude > 1f) {
            magnitude = 1f;
        }

        // Inside the dead zone the output snaps to zero and is reported once, only if currentPos
        // was not already zero, so a finger resting there sends no repeated zeros.
        if (magnitude < stick.deadZone) {
            if (currentPos.x != 0f || currentPos.y != 0f) {
                currentPos.set(0f, 0f);

                this.resetStick(side);
                TouchListener listener = controllerListener;

                if (listener != null) {
                    listener.onStickMoved(side, 0f, 0f);
                }
            }
        } else {
            // Rescales the part past the dead zone to 0..1. If deadZone were 0.2, a magnitude of
            // 0.6 gives (0.6 - 0.2) / 0.8 = 0.5, and a magnitude of 1 gives 1.
            final float strength =
            RangesKt.coerceIn(
            (magnitude - stick.deadZone) /
            (1.0f - stick.deadZone),
            0.0f,
            1.0f
            );
            // Keeps the direction and sets the length to strength, so (0.6, -0.8) at strength 0.5
            // becomes (0.3, -0.4).
            float nextX = normalizedX / magnitude * strength;
            float nextY = normalizedY / magnitude * strength;
            Pair previous;
            switch (side.ordinal()) {
                case 0:
                    previous = new Pair(leftStickX, leftStickY);
                    break;
                case 1:
                    previous = new Pair(rightStickX, rightStickY);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            float previousX = ((Number) previous.getFirst()).floatValue();
            float previousY = ((Number) previous.getSecond()).floatValue();
            // The stored output is the linear interpolation between the new target and the
            // previous output, with factor 0.42. The per-side fields and currentPos both hold this
            // smoothed value, not the raw target.
            float filteredX = (nextX - previousX) * 0.42f + previousX;
            // From rest toward a steady target of 0.5, successive moves give 0.21, 0.3318, then
            // about 0.4024.
            float filteredY = (nextY - previousY) * 0.42f + previousY;
            switch (side.ordinal()) {
                case 0:
                    leftStickX = filteredX;
                    leftStickY = filteredY;
                    break;
                case 1:
                    rightStickX = filteredX;
                    rightStickY = filteredY;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            currentPos.set(filteredX, filteredY);
            // Reports only when an axis changed by more than 0.002, so a still finger stops
            // producing events once the smoothing settles.
            if (Math.abs(filteredX - previousX) > 0.002F || Math.abs(filteredY - previousY) > 0.002F) {
                TouchListener listener = controllerListener;
                if (listener != null) {
                    listener.onStickMoved(side, filteredX, filteredY);
                }
            }
        }

    }

    /**
     * Releases held input and redraws before detaching, so the listener is not left with presses
     * this view can no longer release.
     */
    @Override
    public final void onDetachedFromWindow() {
        this.resetState();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Sticks are drawn first, so buttons overlapping them appear on top.
        super.onDraw(canvas);
        Iterator stickIterator = this.sticks.values().iterator();

        while (stickIterator.hasNext()) {
            StickState state = (StickState) stickIterator.next();
            paint.setStyle(Paint.Style.FILL);
            PointF center = state.center;
            float radius = state.radius;
            // An active stick gets a darker base with accent rings; an idle one a lighter base
            // with light rings.
            paint.setColor(withAlpha(colorInk, state.isActive ? 205 : 150));
            canvas.drawCircle(center.x, center.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.035f);
            paint.setColor(withAlpha(state.isActive ? colorAccent : colorLight, state.isActive ? 235 : 120));
            canvas.drawCircle(center.x, center.y, radius, paint);
            canvas.drawCircle(center.x, center.y, radius * 0.52f, paint);
            // The knob moves 0.68 radius per unit of output; with a knob radius of 0.34 radius,
            // full deflection puts its outer edge at 1.02 radius, just past the outer ring.
            float knobX = center.x + state.currentPos.x * radius * 0.68f;
            float knobY = center.y + state.currentPos.y * radius * 0.68f;
            paint.setStyle(Paint.Style.FILL);
            int knobColor = state.isActive ? colorAccent : colorMuted;
            int knobAlpha = state.isActive ? 225 : 185;
            paint.setColor(withAlpha(knobColor, knobAlpha));
            canvas.drawCircle(knobX, knobY, radius * 0.34f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.025f);
            paint.setColor(withAlpha(Color.WHITE, 145));
            canvas.drawCircle(knobX, knobY, radius * 0.34f, paint);
        }

        for (Map.Entry entry : (Set<Map.Entry>) buttons.entrySet()) {
            GamepadButton button = (GamepadButton) entry.getKey();
            ButtonState state = (ButtonState) entry.getValue();
            boolean pressed = state.pressed;
            float height = state.height;
            float radius = state.radius;
            PointF center = state.center;
            // A pressed button shrinks to 91% about its own centre; save and restore keep the
            // scale from reaching the next button.
            float scale = pressed ? 0.91f : 1f;
            canvas.save();
            canvas.scale(scale, scale, center.x, center.y);
            Integer ownColor = (Integer) ((Map) buttonColors).get(button);
            int buttonColor = ownColor != null ? ownColor : colorAccent;
            paint.setStyle(Paint.Style.FILL);
            // Pressed buttons fill with their own colour, idle ones with translucent ink; the
            // outline always uses the button colour.
            paint.setColor(pressed ? withAlpha(buttonColor, 225) : withAlpha(colorInk, 165));
            this.drawButton(canvas, state, paint);
            paint.setStyle(Paint.Style.STROKE);
            // Outline width follows the radius but never drops below 2 pixels: radius 20 when idle
            // gives 1.1, raised to 2.
            float strokeWidth = radius * (pressed ? 0.095f : 0.055f);
            if (strokeWidth < 2f) {
                strokeWidth = 2f;
            }

            paint.setStrokeWidth(strokeWidth);
            paint.setColor(withAlpha(buttonColor, pressed ? 255 : 205));
            this.drawButton(canvas, state, paint);
            // Button ordinals 4 to 7 draw a filled triangle instead of text: 4 with its apex above
            // the centre, 5 below, 6 left, 7 right. The apex is iconSize from the centre and the
            // base 0.55 iconSize on the opposite side.
            switch (button.ordinal()) {
                case 4:
                case 5:
                case 6:
                case 7:
                    int iconColor = pressed ? colorInk : colorLight;
                    float iconSize = radius * 0.48f;
                    float iconX = center.x;
                    float iconY = center.y;
                    Path path = this.path;
                    // The shared path still holds the previous triangle, so it is reset before
                    // each one.
                    path.reset();
                    switch (button.ordinal()) {
                        case 4:
                            path.moveTo(iconX, iconY - iconSize);
                            path.lineTo(iconX - iconSize, iconY + iconSize * 0.55f);
                            path.lineTo(iconX + iconSize, iconY + iconSize * 0.55f);
                            break;
                        case 5:
                            path.moveTo(iconX, iconY + iconSize);
                            path.lineTo(iconX - iconSize, iconY - iconSize * 0.55f);
                            path.lineTo(iconX + iconSize, iconY - iconSize * 0.55f);
                            break;
                        case 6:
                            path.moveTo(iconX - iconSize, iconY);
                            path.lineTo(iconX + iconSize * 0.55f, iconY - iconSize);
                            path.lineTo(iconX + iconSize * 0.55f, iconY + iconSize);
                            break;
                        case 7:
                            path.moveTo(iconX + iconSize, iconY);
                            path.lineTo(iconX - iconSize * 0.55f, iconY - iconSize);
                            path.lineTo(iconX - iconSize * 0.55f, iconY + iconSize);
                    }

                    path.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(withAlpha(iconColor, 220));
                    canvas.drawPath(path, paint);
                    break;
                default:
                    String label;
                    // In the x360 layout WHITE and BLACK show LB and RB; every other button uses
                    // buttonLabels, and a button absent from it draws no text.
                    boolean x360Labels = this.x360Layout;
                    if (!x360Labels) {
                        label = (String) ((Map) this.buttonLabels).get(button);
                    } else if (button == GamepadButton.WHITE) {
                        label = "LB";
                    } else if (button == GamepadButton.BLACK) {
                        label = "RB";
                    } else {
                        label = (String) ((Map) this.buttonLabels).get(button);
                    }

                    if (label != null) {
                        paint.setStyle(Paint.Style.FILL);
                        // White text is used only on a pressed button that has its own fill
                        // colour.
                        boolean labelInverted = pressed && ((Map) this.buttonColors).containsKey(button);
                        paint.setColor(labelInverted ? Color.WHITE : this.colorLight);
                        float textSize;
                        // Ordinals 8 and 9 size text at half the height, 14 to 16 at 0.32 of the
                        // height, and all others at 0.78 of the radius; any result below 12 pixels
                        // becomes 12.
                        switch (button.ordinal()) {
                            case 8:
                            case 9:
                                textSize = height * 0.5f;
                                break;
                            case 14:
                            case 15:
                            case 16:
                                textSize = height * 0.32f;
                                break;
                            default:
                                textSize = radius * 0.78f;
                        }

                        if (textSize < 12f) {
                            textSize = 12f;
                        }

                        paint.setTextSize(textSize);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        // Centres the text vertically: ascent is negative, so with ascent -30 and
                        // descent 8 the baseline sits 11 below the centre and the glyphs straddle
                        // it.
                        canvas.drawText(label, center.x, center.y - ((paint.ascent() + paint.descent()) / 2), paint);
                    }
            }
            canvas.restore();
        }

    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Every size change relayouts, which also releases any held controls.
        layoutButtons(width, height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int actionIndex;
        int action;

        actionIndex = event.getActionIndex();
        int actionPointerId = event.getPointerId(actionIndex);
        action = event.getActionMasked();
        // The action index and its pointer id only identify a pointer for the down and up cases.
        switch (action) {
            // Down events use the pointer that went down; a stick's grab radius is 1.12 times its
            // drawn radius.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                float touchX = event.getX(actionIndex);
                float touchY = event.getY(actionIndex);
                // A touch that grabs a stick is not offered to the buttons.
                boolean stickGrabbed = false;
                Iterator stickIterator = sticks.entrySet().iterator();

                while (stickIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) stickIterator.next();
                    HorizontalSide side = (HorizontalSide) entry.getKey();
                    StickState state = (StickState) entry.getValue();
                    // A stick held by another finger cannot be taken over; the touch goes on to
                    // the other stick or to the buttons.
                    if (state.activePointerId != -1) {
                        continue;
                    }

                    PointF center = state.center;
                    float touchRadius = state.radius * 1.12f;
                    float deltaX = touchX - center.x;
                    float deltaY = touchY - center.y;
                    if (deltaX * deltaX + deltaY * deltaY <= touchRadius * touchRadius) {
                        // Storing the pointer id is what ties later MOVE and UP events to this
                        // stick.
                        state.activePointerId = actionPointerId;
                        state.isActive = true;
                        if (vibrationEnabled) {
                            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        }
                        // Applying the touch at once makes the stick answer where the finger
                        // landed, before any move.
                        moveStick(side, state, touchX, touchY);
                        stickGrabbed = true;
                        break;
                    }
                }

                Iterator buttonIterator = buttons.entrySet().iterator();

                while (!stickGrabbed && buttonIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) buttonIterator.next();
                    GamepadButton button = (GamepadButton) entry.getKey();
                    ButtonState buttonState = (ButtonState) entry.getValue();
                    // A button held by another pointer is skipped, so a second finger cannot press
                    // it again.
                    if (buttonState.pointerId != -1) {
                        continue;
                    }

                    // The press slop of 1.16 is smaller than the 1.28 used to release on MOVE, so
                    // small jitter near an edge does not toggle a button.
                    if (GamepadView.hitTest(touchX, touchY, buttonState, 1.16F)) {
                        buttonState.pressed = true;
                        buttonState.pointerId = actionPointerId;
                        // playSoundEffect sounds only while sound effects are enabled on the view,
                        // which the constructor turns on.
                        playSoundEffect(SoundEffectConstants.CLICK);
                        if (vibrationEnabled) {
                            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        }
                        // MENU is marked pressed and held but not reported; its action comes from
                        // onButtonReleased.
                        if (button != GamepadButton.MENU) {
                            TouchListener listener = this.controllerListener;
                            if (listener != null) {
                                listener.onButtonPressed(button);
                            }
                        }
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Calling performClick on the final lift lets click handling and accessibility see
                // a click from this touch handling.
                releasePointer(actionPointerId);
                super.performClick();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                releasePointer(actionPointerId);
                break;
            // MOVE carries every pointer still down, so each is checked in turn.
            case MotionEvent.ACTION_MOVE:
                int pointerCount = event.getPointerCount();

                for (int i = 0; i < pointerCount; ++i) {
                    float x = event.getX(i);
                    float y = event.getY(i);
                    int pointerId = event.getPointerId(i);
                    // A pointer that drives a stick is not checked against the buttons.
                    boolean stickMoved = false;
                    Iterator heldStickIterator = sticks.entrySet().iterator();

                    while (heldStickIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) heldStickIterator.next();
                        HorizontalSide side = (HorizontalSide) entry.getKey();
                        StickState state = (StickState) entry.getValue();

                        if (state.activePointerId == pointerId) {
                            moveStick(side, state, x, y);
                            stickMoved = true;
                            break;
                        }
                    }

                    Iterator heldButtonIterator = buttons.entrySet().iterator();

                    // Sliding onto a button never presses it; a held button is released once its
                    // pointer leaves 1.28 times its size, e.g. beyond 51.2 from the centre of a
                    // circle of radius 40.
                    while (!stickMoved && heldButtonIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) heldButtonIterator.next();
                        GamepadButton button = (GamepadButton) entry.getKey();
                        ButtonState buttonState = (ButtonState) entry.getValue();
                        if (buttonState.pointerId != pointerId) {
                            continue;
                        }
                        if (!GamepadView.hitTest(x, y, buttonState, 1.28F)) {
                            // Sliding off MENU cancels it rather than opening the menu.
                            if (button == GamepadButton.MENU) buttonState.pressed = false;
                            this.onButtonReleased(button, buttonState);
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // After a cancel the system sends no up events for the gesture's pointers, so
                // everything is released here.
                resetAll();
                break;
            default:
                break;
        }
        // Redraws through the gated override below; returning true keeps the rest of each gesture
        // coming to this view.
        this.postInvalidateOnAnimation();
        return true;
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own visibility change counts, not an ancestor's; a view that is no
        // longer visible drops all held input.
        if (changedView == this && visibility != View.VISIBLE) {
            resetState();
        }

    }

    /**
     * Returns true although the view has no click action of its own.
     */
    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    public final void setControllerListener(TouchListener listener) {
        controllerListener = listener;
    }

    public final void setOnMenuButtonTapped(Function0 action) {
        onMenuButtonTapped = action;
    }

    public final void setScaleFactor(float scale) {
        // Out-of-range scales are clamped, so 3 becomes 2 and 0.1 becomes 0.5; with no size yet,
        // layout waits for onSizeChanged.
        scaleFactor = RangesKt.coerceIn(scale, 0.5F, 2.0F);
        if (getWidth() > 0 && getHeight() > 0) {
            layoutButtons(getWidth(), getHeight());
        }

        invalidate();
    }

    public final void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public final void setVisibility(boolean visible) {
        // false maps to GONE, which also reaches onVisibilityChanged and so resetState.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setX360Layout(boolean enabled) {
        // Returning early avoids a relayout that would release active presses.
        if (x360Layout == enabled) {
            return;
        }
        x360Layout = enabled;
        if (getWidth() > 0 && getHeight() > 0) {
            layoutButtons(getWidth(), getHeight());
        }

        invalidate();
    }

    public GamepadView(Context context) {
        super(context, null, 0);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.path = new Path();
        this.rect = new RectF();
        this.buttons = new LinkedHashMap();
        this.sticks = new LinkedHashMap();
        // Ink fills idle controls, accent marks active sticks and default outlines, light draws
        // labels and idle rings, muted draws idle knobs.
        this.colorInk = Color.rgb(18, 16, 10);
        this.colorAccent = Color.rgb(255, 208, 38);
        this.colorLight = Color.rgb(255, 248, 232);
        this.colorMuted = Color.rgb(225, 215, 190);

        // Only the four face buttons have their own colour; a pressed one fills with it and turns
        // its label white.
        Pair[] colorPairs = new Pair[4];
        colorPairs[0] = new Pair(GamepadButton.CROSS, Color.rgb(55, 181, 92));
        colorPairs[1] = new Pair(GamepadButton.CIRCLE, Color.rgb(222, 72, 72));
        colorPairs[2] = new Pair(GamepadButton.SQUARE, Color.rgb(67, 139, 222));
        colorPairs[3] = new Pair(GamepadButton.TRIANGLE, Color.rgb(245, 193, 45));
        this.buttonColors = MapsKt.mapOf(colorPairs);

        this.scaleFactor = 1.0F;
        this.vibrationEnabled = true;
        Pair[] labelPairs = new Pair[13];
        labelPairs[0] = new Pair(GamepadButton.CROSS, "A");
        labelPairs[1] = new Pair(GamepadButton.CIRCLE, "B");
        labelPairs[2] = new Pair(GamepadButton.SQUARE, "X");
        labelPairs[3] = new Pair(GamepadButton.TRIANGLE, "Y");
        labelPairs[4] = new Pair(GamepadButton.LT, "LT");
        labelPairs[5] = new Pair(GamepadButton.RT, "RT");
        labelPairs[6] = new Pair(GamepadButton.L3, "L3");
        labelPairs[7] = new Pair(GamepadButton.R3, "R3");
        labelPairs[8] = new Pair(GamepadButton.BLACK, "BLK");
        labelPairs[9] = new Pair(GamepadButton.WHITE, "WHT");
        labelPairs[10] = new Pair(GamepadButton.START, "START");
        labelPairs[11] = new Pair(GamepadButton.SELECT, "SELECT");
        labelPairs[12] = new Pair(GamepadButton.MENU, "MENU");
        this.buttonLabels = MapsKt.mapOf(labelPairs);

        // A transparent background shows whatever lies beneath between the controls.
        this.setBackgroundColor(Color.TRANSPARENT);
        // Clickable so performClick on a lift has effect; not focusable so the view takes no key
        // focus.
        this.setClickable(true);
        this.setFocusable(false);
        this.setSoundEffectsEnabled(true);
        this.setHapticFeedbackEnabled(true);
    }

    // For NativeCoreActivity's overlay (com.renrivio.haku_x): in minimal mode only the MENU jewel
    // shows and takes touches (none when it is hidden too); in edit mode a drag moves a control,
    // and cancelEdits puts every control back where editing began; the draw gate holds touch
    // redraws back while it is shut.
    public boolean minimal;
    /**
     * In minimal mode this also removes MENU, so nothing is drawn and no touch is taken.
     */
    public boolean jewelHidden;
    public boolean editing;
    /**
     * When set and returning false, redraws requested through postInvalidateOnAnimation wait frame
     * by frame until it returns true.
     */
    public Function0<Boolean> drawGate;
    /**
     * Saved positions keyed by each control's live centre object, so cancelEdits can write the
     * copy back into it.
     */
    private final LinkedHashMap<PointF, PointF> editStart = new LinkedHashMap<>();
    /**
     * The live centre being dragged, or null when no drag is active or the down missed every
     * control.
     */
    private PointF dragged;
    /**
     * Last touch position in edit mode; each MOVE offsets the dragged centre by the change since
     * the previous event.
     */
    private final PointF dragFrom = new PointF();
    /**
     * Runs the gated redraw again on the next animation frame, so the gate is polled once per
     * frame while it stays shut.
     */
    private final Runnable gateRetry = this::postInvalidateOnAnimation;

    public final void setMinimal(boolean on) {
        // Presses are released only when entering minimal mode, as every control but MENU then
        // stops being drawn and touched.
        if (on && !minimal) resetAll();
        minimal = on;
        invalidate();
    }

    public final void setJewelHidden(boolean hidden) {
        jewelHidden = hidden;
        invalidate();
    }

    public final void setDrawGate(Function0<Boolean> gate) {
        drawGate = gate;
    }

    public final void setEditing(boolean on) {
        // Held input is released before the switch. Turning editing on snapshots every centre;
        // turning it off clears the snapshot, after which cancelEdits does nothing.
        resetAll();
        editing = on;
        editStart.clear();
        dragged = null;
        if (on) {
            for (Object s : sticks.values()) editStart.put(((StickState) s).center, new PointF(((StickState) s).center.x, ((StickState) s).center.y));
            for (Object b : buttons.values()) editStart.put(((ButtonState) b).center, new PointF(((ButtonState) b).center.x, ((ButtonState) b).center.y));
        }
        invalidate();
    }

    public final void cancelEdits() {
        // Each saved copy goes back into its live centre, so drawing and hit tests see the old
        // place at once.
        for (Map.Entry<PointF, PointF> e : editStart.entrySet()) e.getKey().set(e.getValue());
        invalidate();
    }

    /** The centre of the stick or button under (x, y), sticks first as for a press. */
    private PointF controlAt(float x, float y) {
        // Uses the same reach as a press, 1.12 for sticks and 1.16 for buttons, so a drag starts
        // on whatever a touch there would press.
        for (Object s : sticks.values()) {
            StickState stick = (StickState) s;
            float dx = x - stick.center.x, dy = y - stick.center.y, r = stick.radius * 1.12f;
            if (dx * dx + dy * dy <= r * r) return stick.center;
        }
        for (Object b : buttons.values()) {
            if (hitTest(x, y, (ButtonState) b, 1.16f)) return ((ButtonState) b).center;
        }
        return null;
    }

    /** Runs call with only the MENU jewel in the controls (none when it is hidden). */
    private boolean jewelOnly(java.util.function.BooleanSupplier call) {
        // The copies keep both full maps in order; the live maps are narrowed so onDraw and
        // onTouchEvent, which read them, see only MENU.
        LinkedHashMap allButtons = new LinkedHashMap(buttons);
        LinkedHashMap allSticks = new LinkedHashMap(sticks);
        buttons.clear();
        sticks.clear();
        if (!jewelHidden && allButtons.containsKey(GamepadButton.MENU)) buttons.put(GamepadButton.MENU, allButtons.get(GamepadButton.MENU));
        try {
            return call.getAsBoolean();
        } finally {
            // Runs even if call throws, restoring both maps in their original order; sticks was
            // left empty, so putAll alone refills it.
            buttons.clear();
            buttons.putAll(allButtons);
            sticks.putAll(allSticks);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // In minimal mode the whole draw, including onDraw, runs against the narrowed maps.
        if (minimal) jewelOnly(() -> { super.draw(canvas); return true; });
        else super.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Coordinates of the action's pointer; for MOVE this is the first pointer, so edit drags
        // follow the first finger.
        float x = event.getX(event.getActionIndex()), y = event.getY(event.getActionIndex());
        if (editing) {
            // Editing swallows every event: DOWN picks the control under the finger, MOVE drags
            // it, and any other action ends the drag.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) dragged = controlAt(x, y);
            else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragged != null) dragged.offset(x - dragFrom.x, y - dragFrom.y);
            else if (event.getActionMasked() != MotionEvent.ACTION_MOVE) dragged = null;
            // Updated after every event so the next MOVE offset is measured from this one.
            dragFrom.set(x, y);
            invalidate();
            return true;
        }
        if (!minimal) return super.dispatchTouchEvent(event);
        // A gesture that does not start on the jewel goes through to the game.
        ButtonState jewel = (ButtonState) buttons.get(GamepadButton.MENU);
        // Returning false on DOWN stops the rest of this gesture being sent here, so it reaches
        // the views beneath.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && (jewelHidden || jewel == null || !hitTest(x, y, jewel, 1.16f))) return false;
        // A gesture that began on the jewel runs with only MENU present, so other fingers in it
        // cannot press hidden controls.
        return jewelOnly(() -> super.dispatchTouchEvent(event));
    }

    @Override
    public void postInvalidateOnAnimation() {
        // Any pending retry is dropped first, so at most one is queued.
        removeCallbacks(gateRetry);
        if (drawGate != null && !drawGate.invoke()) postOnAnimation(gateRetry);
        else super.postInvalidateOnAnimation();
    }
}
