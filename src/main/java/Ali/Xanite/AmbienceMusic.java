/*
 * Holds the shared state and controls for a background ambience generator: a precomputed sine
 * table read with linear interpolation, a MIDI note to frequency helper, two presets, and volatile
 * flags read across threads. start reads the music preferences, picks a preset from the console
 * mode, sets the volume and launches at most one daemon AmbienceTask thread under the lock. stop
 * only raises the stopping flag.
 */
package Ali.Xanite;

import android.content.Context;

import kotlin.ranges.RangesKt;

public abstract class AmbienceMusic {

    private static final int SINE_SIZE = 4096;
    // One extra entry so interpolation can always read index i + 1
    public static final float[] SINE = new float[SINE_SIZE + 1];

    static {
        for (int i = 0; i <= SINE_SIZE; i++) SINE[i] = (float) Math.sin(i * (2.0 * Math.PI) / SINE_SIZE);
    }

    /**
     * Interpolates the table for a phase given in cycles, keeping only the fractional part so any
     * real phase wraps into [0, 1). For phase -0.25 the cast gives 0, p becomes 0.75, pos is 3072
     * and the result is SINE[3072], which is sin(3π/2) = -1.
     */
    public static float sineLookup(float phase) {
        float p = phase - (float) (int) phase;
        if (p < 0f) p += 1f;
        float pos = p * SINE_SIZE;
        // The clamp covers p rounding up to exactly 1f after 1 is added to a tiny negative value:
        // pos is then 4096, i becomes 4095 and frac 1, so the result is SINE[4096].
        int i = Math.min((int) pos, SINE_SIZE - 1);
        float frac = pos - (float) i;
        float a = SINE[i];
        return (SINE[i + 1] - a) * frac + a;
    }

    /**
     * Equal-tempered conversion with note 69 at 440 Hz, where every 12 notes double the frequency:
     * note 81 gives 880 Hz and note 57 gives 220 Hz.
     */
    public static double freq(int midiNote) {
        return Math.pow(2.0, (midiNote - 69) / 12.0) * 440.0;
    }

    public static volatile boolean running = false;
    public static volatile boolean stopping = false;
    public static volatile float volume;

    public static final AmbiencePreset ATMOSPHERE_PRESET_CALM = new AmbiencePreset(
            new int[][]{
                    {55, 60, 64, 67},
                    {53, 60, 65, 69},
                    {55, 62, 67, 71},
                    {57, 60, 64, 69}
            },
            0.60f,
            0.06f,
            new float[]{0.18f, 0.14f, 0.10f, 0.07f},
            0.09f,
            0.0008f,
            0.08f,
            1.0f,
            0.99968f,
            0.18f
    );
    public static final AmbiencePreset ATMOSPHERE_PRESET_BRIGHT = new AmbiencePreset(
            new int[][]{
                    {62, 67, 74, 79},
                    {60, 67, 72, 79},
                    {64, 69, 76, 81},
                    {62, 69, 74, 81}
            },
            0.72f,
            0.05f,
            new float[]{0.15f, 0.12f, 0.09f, 0.07f},
            0.04f,
            0.001f,
            0.13f,
            0.5f,
            0.99974f,
            0.4f
    );
    public static volatile AmbiencePreset currentPreset = ATMOSPHERE_PRESET_CALM;

    public static final Object lock = new Object();

    public static void start(Context context) {
        Context ctx = context.getApplicationContext();
        if (!ctx.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE)
                .getBoolean("setting_music_enabled", true)) {
            stop();
            return;
        }
        boolean xbox360Mode = Xbox360Library.getConsoleMode(ctx).isXbox360();
        currentPreset = xbox360Mode ? ATMOSPHERE_PRESET_BRIGHT : ATMOSPHERE_PRESET_CALM;
        int pct = ctx.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE)
                .getInt("setting_music_volume", 55);
        pct = RangesKt.coerceIn(pct, 0, 100);
        // Maps the 0 to 100 percent setting onto 0 to 1.05, so the default of 55 gives 0.5775.
        volume = (pct / 100f) * 1.05f;
        if (volume <= 0f) { stop(); return; }
        // Checking and setting running under the lock keeps two concurrent start calls from
        // launching two threads.
        synchronized (lock) {
            // An existing thread is kept rather than duplicated. Only the stopping flag that
            // stop() may have raised is reset.
            if (running) {
                stopping = false;
                return;
            }
            running = true;
            stopping = false;
            Thread musicThread = new Thread(new AmbienceTask(0));
            musicThread.setDaemon(true);
            musicThread.setName("xanite-ambience");
            musicThread.start();
        }
    }

    public static void stop() {
        synchronized (lock) {
            // stop leaves running set and does nothing when no thread is running.
            if (!running) return;
            stopping = true;
        }
    }

}
