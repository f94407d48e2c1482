package Ali.Xanite;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.Random;

/**
 * Kind 0 is the music thread of AmbienceMusic: it synthesises the current preset into a streaming
 * track at AmbienceMusic.volume until a stop is requested, then fades out and ends.
 */
public final class AmbienceTask implements Runnable {
    private static final int RATE = 22050;
    private static final int BLOCK = 1024;
    public final int kind;

    public AmbienceTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        AudioTrack track = null;
        try {
            int minBuffer = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                    .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(RATE).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                    .setBufferSizeInBytes(Math.max(minBuffer, BLOCK * 4))
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
            track.play();
            short[] buffer = new short[BLOCK];
            float[] phases = new float[4];
            Random random = new Random();
            float gain = 0f, chordEnvelope = 0f, swell = 0f, noise = 0f;
            float bellPhase = 0f, bellStep = 0f, bellLevel = 0f;
            int chord = 0;
            long sample = 0;
            while (true) {
                boolean stopping = AmbienceMusic.stopping;
                AmbiencePreset preset = AmbienceMusic.currentPreset;
                float target = stopping ? 0f : AmbienceMusic.volume;
                int beat = Math.max(1, (int) (preset.beatSeconds * RATE));
                for (int n = 0; n < BLOCK; n++, sample++) {
                    if (sample % beat == 0) {
                        if (sample > 0 && sample % (beat * 8L) == 0) {
                            chord = (chord + 1) % preset.chords.length;
                            chordEnvelope = 0f;
                        }
                        if (random.nextFloat() < preset.bellChance) {
                            int[] notes = preset.chords[chord];
                            bellStep = (float) (AmbienceMusic.freq(notes[random.nextInt(notes.length)] + 12) / RATE);
                            bellLevel = 0.12f;
                        }
                    }
                    gain += (target - gain) * 0.0005f;
                    chordEnvelope = Math.min(1f, chordEnvelope + preset.attack);
                    swell += 0.1f / RATE;
                    int[] notes = preset.chords[chord];
                    float value = 0f;
                    for (int k = 0; k < 4; k++) {
                        phases[k] += (float) (AmbienceMusic.freq(notes[k]) / RATE);
                        phases[k] -= (int) phases[k];
                        value += preset.voiceGains[k] * (AmbienceMusic.sineLookup(phases[k]) + preset.brightness * AmbienceMusic.sineLookup(phases[k] * 2f));
                    }
                    value *= chordEnvelope * (1f - preset.shimmer * (1f + AmbienceMusic.sineLookup(swell)) / 2f);
                    noise += (random.nextFloat() * 2f - 1f - noise) * 0.05f;
                    value += noise * preset.noiseLevel;
                    bellPhase += bellStep;
                    value += bellLevel * AmbienceMusic.sineLookup(bellPhase);
                    bellLevel *= preset.bellDecay;
                    float out = value * preset.level * gain * 0.35f;
                    buffer[n] = (short) (Math.max(-1f, Math.min(1f, out)) * 32767f);
                }
                track.write(buffer, 0, BLOCK);
                if (stopping && gain < 0.001f) {
                    synchronized (AmbienceMusic.lock) {
                        if (AmbienceMusic.stopping) {
                            AmbienceMusic.running = false;
                            AmbienceMusic.stopping = false;
                            return;
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            synchronized (AmbienceMusic.lock) {
                AmbienceMusic.running = false;
                AmbienceMusic.stopping = false;
            }
        } finally {
            if (track != null) track.release();
        }
    }
}
