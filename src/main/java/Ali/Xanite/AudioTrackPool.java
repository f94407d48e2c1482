/*
 * Builds three static-mode AudioTrack instances, each loaded with the same 16-bit mono PCM clip at
 * 22050 Hz, so the clip can be played from more than one track. The public position field is never
 * read or changed here; callers decide how it steps through the tracks array.
 */
package Ali.Xanite;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

public final class AudioTrackPool {

    public final AudioTrack[] tracks;
    public int position;

    public AudioTrackPool(final short[] wavePcm) {
        tracks = new AudioTrack[3];
        for (int i = 0; i < 3; i++) {
            // The buffer size is the sample count times two because each 16-bit sample takes two
            // bytes, so the buffer holds exactly the whole clip.
            tracks[i] = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(22050)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                    .setBufferSizeInBytes(wavePcm.length * 2)
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .build();
            // A static track needs its data written before it can play, so each track receives the
            // full clip once, at construction.
            tracks[i].write(wavePcm, 0, wavePcm.length);
        }
    }

}
