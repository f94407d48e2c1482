package Ali.Xanite;

/**
 * The sound of the ambient menu music: four chords of four MIDI notes played in turn, and how
 * the pad, the air noise and the occasional bell note are mixed.
 */
public final class AmbiencePreset {
    public final int[][] chords;
    /** Level of the whole mix. */
    public final float level;
    /** Depth of the slow swell of the pad, 0..1. */
    public final float shimmer;
    /** Level of each of the four chord notes. */
    public final float[] voiceGains;
    /** Level of the soft noise under the pad. */
    public final float noiseLevel;
    /** Per-sample rise of a new chord, 0..1. */
    public final float attack;
    /** Chance that a beat rings a bell note. */
    public final float bellChance;
    /** Length of one beat in seconds; a chord lasts eight beats. */
    public final float beatSeconds;
    /** Per-sample decay of a bell note. */
    public final float bellDecay;
    /** Level of each note's octave partial. */
    public final float brightness;

    public AmbiencePreset(int[][] chords, float level, float shimmer, float[] voiceGains, float noiseLevel, float attack, float bellChance, float beatSeconds, float bellDecay, float brightness) {
        this.chords = chords;
        this.level = level;
        this.shimmer = shimmer;
        this.voiceGains = voiceGains;
        this.noiseLevel = noiseLevel;
        this.attack = attack;
        this.bellChance = bellChance;
        this.beatSeconds = beatSeconds;
        this.bellDecay = bellDecay;
        this.brightness = brightness;
    }
}
