/*
 * Shows a seek bar's value in a TextView as a scaled decimal, with the mode set at construction
 * choosing the offset, divisor and decimal places. Touch start and stop go to empty per-mode
 * methods, so only onProgressChanged has an effect. The label updates whether or not the change
 * came from the user.
 */
package Ali.Xanite;

import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;
import java.util.Locale;

public final class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Modes 0 to 4 each have their own formula; any other value uses the default branch.
     */
    public final int mode;
    public final TextView label;

    public SeekBarLabelListener(TextView label, int mode) {
        this.mode = mode;
        this.label = label;
    }

    /**
     * Empty, like each start and stop handler below, so tracking touches change nothing.
     */
    private final void ignoreStartTouchMode0(SeekBar bar) {

    }
    @Override public final void onStartTrackingTouch(SeekBar bar) { if (mode == 0) ignoreStartTouchMode0(bar); else if (mode == 1) ignoreStartTouchMode1(bar); else if (mode == 2) ignoreStartTouchMode2(bar); else if (mode == 3) ignoreStartTouchMode3(bar); else if (mode == 4) ignoreStartTouchMode4(bar); else ignoreStartTouchDefault(bar); }

    private final void ignoreStartTouchMode1(SeekBar bar) {

    }
    @Override public final void onStopTrackingTouch(SeekBar bar) { if (mode == 0) ignoreStopTouchMode0(bar); else if (mode == 1) ignoreStopTouchMode1(bar); else if (mode == 2) ignoreStopTouchMode2(bar); else if (mode == 3) ignoreStopTouchMode3(bar); else if (mode == 4) ignoreStopTouchMode4(bar); else ignoreStopTouchDefault(bar); }

    private final void ignoreStartTouchMode2(SeekBar bar) {

    }
    private final void ignoreStartTouchMode3(SeekBar bar) {

    }
    private final void ignoreStartTouchMode4(SeekBar bar) {

    }
    private final void ignoreStartTouchDefault(SeekBar bar) {

    }
    private final void ignoreStopTouchMode0(SeekBar bar) {

    }
    private final void ignoreStopTouchMode1(SeekBar bar) {

    }
    private final void ignoreStopTouchMode2(SeekBar bar) {

    }
    private final void ignoreStopTouchMode3(SeekBar bar) {

    }
    private final void ignoreStopTouchMode4(SeekBar bar) {

    }
    private final void ignoreStopTouchDefault(SeekBar bar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(seekBar, "seek");
                TextView labelView;
                labelView = this.label;
                Object[] args;
                args = new Object[1];
                float scaled;
                // Mode 0 maps progress p to 1.0 + p/10 at one decimal; progress 15 shows "2.5".
                scaled = (float) progress / 10.0f;
                args[0] = Float.valueOf(1.0f + scaled);
                String text;
                // Locale.US keeps a dot as the decimal separator whatever the device locale.
                text = String.format(Locale.US, "%.1f", Arrays.copyOf(args, args.length));
                labelView.setText(text);
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(seekBar, "seek");
                TextView labelView;
                labelView = this.label;
                Object[] args;
                args = new Object[1];
                float scaled;
                // Mode 1 shows p/100 at two decimals; progress 75 shows "0.75".
                scaled = (float) progress / 100.0f;
                args[0] = Float.valueOf(scaled);
                String text;
                text = String.format(Locale.US, "%.2f", Arrays.copyOf(args, args.length));
                labelView.setText(text);
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(seekBar, "seek");
                TextView labelView;
                labelView = this.label;
                Object[] args;
                args = new Object[1];
                float scaled;
                // Mode 2 adds 0.02 to p/1000, so progress 0 already shows "0.02" and progress 30
                // shows "0.05".
                scaled = (float) progress / 1000.0f;
                args[0] = Float.valueOf(0.02f + scaled);
                String text;
                text = String.format(Locale.US, "%.2f", Arrays.copyOf(args, args.length));
                labelView.setText(text);
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(seekBar, "seek");
                TextView labelView;
                labelView = this.label;
                Object[] args;
                args = new Object[1];
                float scaled;
                // Mode 3 also divides by 100 but keeps one decimal; progress 140 shows "1.4".
                scaled = (float) progress / 100.0f;
                args[0] = Float.valueOf(scaled);
                String text;
                text = String.format(Locale.US, "%.1f", Arrays.copyOf(args, args.length));
                labelView.setText(text);
                return;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(seekBar, "seek");
                TextView labelView;
                labelView = this.label;
                Object[] args;
                args = new Object[1];
                float scaled;
                // Mode 4 shows p/100 at two decimals, the same formula as mode 1; progress 5 shows
                // "0.05".
                scaled = (float) progress / 100.0f;
                args[0] = Float.valueOf(scaled);
                String text;
                text = String.format(Locale.US, "%.2f", Arrays.copyOf(args, args.length));
                labelView.setText(text);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(seekBar, "seek");
                TextView labelView;
                labelView = this.label;
                Object[] args;
                args = new Object[1];
                float scaled;
                // The default branch shows 0.5 + p/100 at one decimal; progress 150 shows "2.0".
                scaled = (float) progress / 100.0f;
                args[0] = Float.valueOf(0.5f + scaled);
                String text;
                text = String.format(Locale.US, "%.1f", Arrays.copyOf(args, args.length));
                labelView.setText(text);
                return;
            }
        }
    }
}
