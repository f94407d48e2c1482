package Ali.Xanite;

import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;
import java.util.Locale;

/**
 * This listener only formats the bar's integer progress into label text and never writes a
 * setting. mode chooses the scale, and any mode above 4 takes the default branch.
 */
public final class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final TextView label;

    public SeekBarLabelListener(TextView label, int mode) {
        this.mode = mode;
        this.label = label;
    }

    private final void ignoreStartTouchMode0(SeekBar bar) {

    }
    /**
     * Touch start and stop do nothing in every mode; the label follows progress changes alone.
     */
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
            case 0:
                Intrinsics.checkNotNullParameter(seekBar, "seek");
                TextView textView;
                textView = this.label;
                Object[] objArr;
                objArr = new Object[1];
                float f;
                // Mode 0 shows 1.0 plus a tenth of progress to one decimal, so progress 15 shows
                // "2.5".
                f = (float) progress / 10.0f;
                objArr[0] = Float.valueOf(1.0f + f);
                String format;
                // Locale.US keeps the decimal separator a dot whatever the device locale.
                format = String.format(Locale.US, "%.1f", Arrays.copyOf(objArr, objArr.length));
                textView.setText(format);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(seekBar, "seek");
                TextView textView2;
                textView2 = this.label;
                Object[] objArr2;
                objArr2 = new Object[1];
                float f2;
                // Mode 1 shows progress in hundredths to two decimals, so 75 shows "0.75".
                f2 = (float) progress / 100.0f;
                objArr2[0] = Float.valueOf(f2);
                String format2;
                format2 = String.format(Locale.US, "%.2f", Arrays.copyOf(objArr2, objArr2.length));
                textView2.setText(format2);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(seekBar, "seek");
                TextView textView3;
                textView3 = this.label;
                Object[] objArr3;
                objArr3 = new Object[1];
                float f3;
                // Mode 2 shows 0.02 plus progress in thousandths, rounded to two decimals, so 8
                // shows "0.03".
                f3 = (float) progress / 1000.0f;
                objArr3[0] = Float.valueOf(0.02f + f3);
                String format3;
                format3 = String.format(Locale.US, "%.2f", Arrays.copyOf(objArr3, objArr3.length));
                textView3.setText(format3);
                return;
            case 3:
                Intrinsics.checkNotNullParameter(seekBar, "seek");
                TextView textView4;
                textView4 = this.label;
                Object[] objArr4;
                objArr4 = new Object[1];
                float f4;
                // Mode 3 uses the hundredths scale but only one decimal, so 140 and 141 both show
                // "1.4".
                f4 = (float) progress / 100.0f;
                objArr4[0] = Float.valueOf(f4);
                String format4;
                format4 = String.format(Locale.US, "%.1f", Arrays.copyOf(objArr4, objArr4.length));
                textView4.setText(format4);
                return;
            case 4:
                Intrinsics.checkNotNullParameter(seekBar, "seek");
                TextView textView5;
                textView5 = this.label;
                Object[] objArr5;
                objArr5 = new Object[1];
                float f5;
                // Mode 4 uses the same scale and format as mode 1.
                f5 = (float) progress / 100.0f;
                objArr5[0] = Float.valueOf(f5);
                String format5;
                format5 = String.format(Locale.US, "%.2f", Arrays.copyOf(objArr5, objArr5.length));
                textView5.setText(format5);
                return;
            default:
                Intrinsics.checkNotNullParameter(seekBar, "seek");
                TextView textView6;
                textView6 = this.label;
                Object[] objArr6;
                objArr6 = new Object[1];
                float f6;
                // The default mode shows 0.5 plus progress in hundredths to one decimal, so 50
                // shows "1.0".
                f6 = (float) progress / 100.0f;
                objArr6[0] = Float.valueOf(0.5f + f6);
                String format6;
                format6 = String.format(Locale.US, "%.1f", Arrays.copyOf(objArr6, objArr6.length));
                textView6.setText(format6);
                return;
        }
    }
}
