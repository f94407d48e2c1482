/*
 * Saves the settings dialog's choices when its button is clicked, then closes the settings screen.
 * The constructor only stores the activity and the toggle groups, switches and seek bar; onClick
 * passes them all to SettingsActivity.saveSettings, which reads them at click time. The pair it
 * returns supplies the toast's text resource and duration, and any Exception from saving is shown
 * as a long failure toast instead. Either way the activity then finishes with a fade transition.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class SettingsSaveListener implements DialogInterface.OnClickListener {
    /**
     * Set once by the constructor; the controls' state is read only when onClick calls
     * saveSettings, not when this listener is built.
     */
    public final SettingsActivity activity;
    public final MaterialButtonToggleGroup rendererGroup;
    public final MaterialButtonToggleGroup resolutionScaleGroup;
    public final MaterialButtonToggleGroup displayFitGroup;
    public final MaterialButtonToggleGroup frameLimitGroup;
    public final MaterialButtonToggleGroup frameRateGroup;
    public final MaterialButtonToggleGroup systemMemoryGroup;
    public final MaterialButtonToggleGroup cpuModeGroup;
    public final MaterialButtonToggleGroup audioModeGroup;
    public final MaterialButtonToggleGroup inputModeGroup;
    public final MaterialButtonToggleGroup logLevelGroup;
    public final MaterialSwitch showFpsSwitch;
    public final MaterialSwitch perfHudSwitch;
    public final MaterialSwitch vibrationSwitch;
    public final MaterialSwitch touchControlsSwitch;
    public final SeekBar opacitySeekBar;
    public final MaterialSwitch skipBootAnimationSwitch;
    public final MaterialSwitch vsyncSwitch;
    public final MaterialSwitch shaderCacheSwitch;
    public final MaterialSwitch networkSwitch;
    public final MaterialSwitch video480pSwitch;
    public final MaterialSwitch video720pSwitch;
    public final MaterialSwitch video1080iSwitch;
    public final MaterialSwitch keepScreenOnSwitch;
    public final MaterialSwitch pauseInBackgroundSwitch;

    /**
     * Stores references only, with no reading or checking of the controls, so changes the user
     * makes after construction are what get saved.
     */
    public SettingsSaveListener(SettingsActivity activity, MaterialButtonToggleGroup rendererGroup, MaterialButtonToggleGroup resolutionScaleGroup, MaterialButtonToggleGroup displayFitGroup, MaterialButtonToggleGroup frameLimitGroup, MaterialButtonToggleGroup frameRateGroup, MaterialButtonToggleGroup systemMemoryGroup, MaterialButtonToggleGroup cpuModeGroup, MaterialButtonToggleGroup audioModeGroup, MaterialButtonToggleGroup inputModeGroup, MaterialButtonToggleGroup logLevelGroup, MaterialSwitch showFpsSwitch, MaterialSwitch perfHudSwitch, MaterialSwitch vibrationSwitch, MaterialSwitch touchControlsSwitch, SeekBar opacitySeekBar, MaterialSwitch skipBootAnimationSwitch, MaterialSwitch vsyncSwitch, MaterialSwitch shaderCacheSwitch, MaterialSwitch networkSwitch, MaterialSwitch video480pSwitch, MaterialSwitch video720pSwitch, MaterialSwitch video1080iSwitch, MaterialSwitch keepScreenOnSwitch, MaterialSwitch pauseInBackgroundSwitch) {
        this.activity = activity;
        this.rendererGroup = rendererGroup;
        this.resolutionScaleGroup = resolutionScaleGroup;
        this.displayFitGroup = displayFitGroup;
        this.frameLimitGroup = frameLimitGroup;
        this.frameRateGroup = frameRateGroup;
        this.systemMemoryGroup = systemMemoryGroup;
        this.cpuModeGroup = cpuModeGroup;
        this.audioModeGroup = audioModeGroup;
        this.inputModeGroup = inputModeGroup;
        this.logLevelGroup = logLevelGroup;
        this.showFpsSwitch = showFpsSwitch;
        this.perfHudSwitch = perfHudSwitch;
        this.vibrationSwitch = vibrationSwitch;
        this.touchControlsSwitch = touchControlsSwitch;
        this.opacitySeekBar = opacitySeekBar;
        this.skipBootAnimationSwitch = skipBootAnimationSwitch;
        this.vsyncSwitch = vsyncSwitch;
        this.shaderCacheSwitch = shaderCacheSwitch;
        this.networkSwitch = networkSwitch;
        this.video480pSwitch = video480pSwitch;
        this.video720pSwitch = video720pSwitch;
        this.video1080iSwitch = video1080iSwitch;
        this.keepScreenOnSwitch = keepScreenOnSwitch;
        this.pauseInBackgroundSwitch = pauseInBackgroundSwitch;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        String message;
        // The fields are copied into locals once and these exact references are forwarded to
        // saveSettings.
        SettingsActivity activity = this.activity;
        MaterialButtonToggleGroup rendererGroup = this.rendererGroup;
        MaterialButtonToggleGroup resolutionScaleGroup = this.resolutionScaleGroup;
        MaterialButtonToggleGroup displayFitGroup = this.displayFitGroup;
        MaterialButtonToggleGroup frameLimitGroup = this.frameLimitGroup;
        MaterialButtonToggleGroup frameRateGroup = this.frameRateGroup;
        MaterialButtonToggleGroup systemMemoryGroup = this.systemMemoryGroup;
        MaterialButtonToggleGroup cpuModeGroup = this.cpuModeGroup;
        MaterialButtonToggleGroup audioModeGroup = this.audioModeGroup;
        MaterialButtonToggleGroup inputModeGroup = this.inputModeGroup;
        MaterialButtonToggleGroup logLevelGroup = this.logLevelGroup;
        MaterialSwitch showFpsSwitch = this.showFpsSwitch;
        MaterialSwitch perfHudSwitch = this.perfHudSwitch;
        MaterialSwitch vibrationSwitch = this.vibrationSwitch;
        MaterialSwitch touchControlsSwitch = this.touchControlsSwitch;
        SeekBar opacitySeekBar = this.opacitySeekBar;
        MaterialSwitch skipBootAnimationSwitch = this.skipBootAnimationSwitch;
        MaterialSwitch vsyncSwitch = this.vsyncSwitch;
        MaterialSwitch shaderCacheSwitch = this.shaderCacheSwitch;
        MaterialSwitch networkSwitch = this.networkSwitch;
        MaterialSwitch video480pSwitch = this.video480pSwitch;
        MaterialSwitch video720pSwitch = this.video720pSwitch;
        MaterialSwitch video1080iSwitch = this.video1080iSwitch;
        MaterialSwitch keepScreenOnSwitch = this.keepScreenOnSwitch;
        MaterialSwitch pauseInBackgroundSwitch = this.pauseInBackgroundSwitch;
        // saveSettings takes 25 arguments positionally, many of the same type, so a swapped pair
        // of groups or switches would still compile.
        try {
            // result.first and result.second are passed to Toast as a string resource id and a duration, so
            // both must be numbers of those kinds.
            kotlin.Pair result = SettingsActivity.saveSettings(activity, rendererGroup, resolutionScaleGroup, displayFitGroup, frameLimitGroup, frameRateGroup, systemMemoryGroup, cpuModeGroup, audioModeGroup, inputModeGroup, logLevelGroup, showFpsSwitch, perfHudSwitch, vibrationSwitch, touchControlsSwitch, opacitySeekBar, skipBootAnimationSwitch, vsyncSwitch, shaderCacheSwitch, networkSwitch, video480pSwitch, video720pSwitch, video1080iSwitch, keepScreenOnSwitch, pauseInBackgroundSwitch);
            Toast.makeText(activity, ((Number) result.getFirst()).intValue(), ((Number) result.getSecond()).intValue()).show();
        } catch (Exception e) {
            String exceptionMessage = e.getMessage();
            if (exceptionMessage == null) {
                // Falls back to the class name, so an IllegalStateException with no message shows
                // Failed to save settings: IllegalStateException.
                message = e.getClass().getSimpleName();
            } else {
                message = exceptionMessage;
            }
            // Failures always use LENGTH_LONG, while success uses the duration returned by
            // saveSettings.
            Toast.makeText(activity, "Failed to save settings: ".concat(message), Toast.LENGTH_LONG).show();
        }
        // Runs after both the success and the failure toast, so the screen closes even when saving
        // failed.
        activity.finish();
        // Called right after finish so the fade animations replace the default closing transition.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
