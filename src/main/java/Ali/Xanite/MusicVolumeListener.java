/*
 * Tracks the music volume slider on the settings screen. Every progress change refreshes the
 * volume label. Releasing the slider saves the music switch state and the volume to preferences,
 * then calls AmbienceMusic.start.
 */
package Ali.Xanite;

import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class MusicVolumeListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView volumeLabel;
    public final SettingsActivity settingsActivity;
    public final SeekBar volumeSeekBar;
    public final MaterialSwitch musicSwitch;

    public MusicVolumeListener(TextView volumeLabel, SettingsActivity settingsActivity, SeekBar volumeSeekBar, MaterialSwitch musicSwitch) {
        this.volumeLabel = volumeLabel;
        this.settingsActivity = settingsActivity;
        this.volumeSeekBar = volumeSeekBar;
        this.musicSwitch = musicSwitch;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // This also runs for programmatic changes where fromUser is false, so the label stays in
        // step with the bar.
        SettingsActivity.updateMusicVolumeText(volumeLabel, settingsActivity, volumeSeekBar, musicSwitch);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Preferences are written only on release, so one drag causes a single write. The switch
        // state is stored alongside the volume.
        settingsActivity.getPrefs().edit().putBoolean("setting_music_enabled", musicSwitch.isChecked())
                .putInt("setting_music_volume", bar.getProgress()).apply();
        AmbienceMusic.start(settingsActivity);
    }
}
