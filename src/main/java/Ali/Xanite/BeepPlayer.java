package Ali.Xanite;

import android.media.AudioTrack;

public final class BeepPlayer {
    /** Three tracks holding the focus beep: 50 ms at 22050 Hz, a short rising 1320 Hz blip. */
    public static final kotlin.Lazy trackPool = kotlin.LazyKt.lazy(() -> {
        short[] pcm = new short[1102];
        renderTone(pcm, 1320.0, 1.0, 0.015, 0);
        return new AudioTrackPool(pcm);
    });

    /**
     * Mixes a decaying sine into audioData at 22050 Hz. The envelope is exp(-t/duration), so at t
     * equal to duration the tone is at about 37% of its start.
     */
    public static void renderTone(short[] audioData, double frequency, double amplitude, double duration, int defaultsMask) {
        double phase = 0.0;
        double sampleRate = 22050;
        boolean steadyPitch = (defaultsMask & 16) != 0;
        double startOffset = (double) audioData.length * 0.0;
        double startFreq = frequency;
        double sweepRate = steadyPitch ? 0.0 : 900.0;
        for (int i = (int) startOffset; i < audioData.length; i++) {
            double time = (i - startOffset) / sampleRate;
            double envelope = Math.exp((-time) / duration);
            // The frequency at time t is startFreq + sweepRate * t. Accumulating the phase keeps the
            // wave continuous while the frequency changes.
            phase += ((sweepRate * time) + startFreq) * 6.283185307179586d / sampleRate;
            short currentSample = audioData[i];
            // Mixes the tone into the existing sample and clamps to the 16-bit range.
            audioData[i] = (short) ((int) kotlin.ranges.RangesKt.coerceIn(currentSample + (Math.sin(phase) * amplitude * envelope * 32767.0d * 0.22f), -32768.0d, 32767.0d));
        }
    }

    public static void playNextTrack() {
        AudioTrackPool pool = (AudioTrackPool) trackPool.getValue();
        AudioTrack[] tracks = pool.tracks;
        int i = pool.position;
        AudioTrack track = tracks[i];
        // Rotates 0, 1, 2, 0, so the pool must hold at least three tracks. The index advances even
        // if playback below fails.
        pool.position = (i + 1) % 3;
        try {
            // A track in an unusable state throws IllegalStateException, which is swallowed, so
            // that beep is dropped.
            track.stop();
            track.reloadStaticData();
            track.play();
        } catch (IllegalStateException e) {
        }
    }
}
