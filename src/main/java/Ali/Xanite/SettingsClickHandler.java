/*
 * Serves the settings screen's save and reset buttons with one listener type that holds every
 * setting control, so a click can pass them all to SettingsActivity in one call. Action 0 hands
 * the controls to saveSettings, shows the message it returns, then finishes the activity with a
 * fade. If saving throws an Exception, a toast shows its message and the screen stays open. Every
 * other action hands the same controls to resetSettings. The controls are stored at construction
 * and only passed on at click time, so their state when the button is tapped is what those methods
 * receive.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsClickHandler implements View.OnClickListener {
    /**
     * 0 saves and closes the screen; 1 and every other value reset the controls.
     */
    public final int action;
    /**
     * Receives both static SettingsActivity calls as their first argument and is finished by
     * action 0.
     */
    public final SettingsActivity activity;
    /**
     * This class never reads or changes these controls itself; it only hands them on when clicked.
     */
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
    /**
     * showFpsSwitch through touchControlsSwitch are the first four of the thirteen switches; the
     * other nine follow opacitySeekBar in every argument list.
     */
    public final MaterialSwitch showFpsSwitch;
    public final MaterialSwitch perfHudSwitch;
    public final MaterialSwitch vibrationSwitch;
    public final MaterialSwitch touchControlsSwitch;
    /**
     * The only control of its type, so putting a switch or group in its place fails to compile,
     * unlike a swap among the groups or switches.
     */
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
     * Parameter order must match saveSettings and resetSettings exactly. The ten toggle groups
     * share one type and the thirteen switches share another, so a swapped argument still compiles
     * but binds the wrong control. The seek bar sits between touchControlsSwitch and skipBootAnimationSwitch, and action comes
     * last.
     */
    public SettingsClickHandler(
        SettingsActivity activity,
        MaterialButtonToggleGroup rendererGroup,
        MaterialButtonToggleGroup resolutionScaleGroup,
        MaterialButtonToggleGroup displayFitGroup,
        MaterialButtonToggleGroup frameLimitGroup,
        MaterialButtonToggleGroup frameRateGroup,
        MaterialButtonToggleGroup systemMemoryGroup,
        MaterialButtonToggleGroup cpuModeGroup,
        MaterialButtonToggleGroup audioModeGroup,
        MaterialButtonToggleGroup inputModeGroup,
        MaterialButtonToggleGroup logLevelGroup,
        MaterialSwitch showFpsSwitch,
        MaterialSwitch perfHudSwitch,
        MaterialSwitch vibrationSwitch,
        MaterialSwitch touchControlsSwitch,
        SeekBar opacitySeekBar,
        MaterialSwitch skipBootAnimationSwitch,
        MaterialSwitch vsyncSwitch,
        MaterialSwitch shaderCacheSwitch,
        MaterialSwitch networkSwitch,
        MaterialSwitch video480pSwitch,
        MaterialSwitch video720pSwitch,
        MaterialSwitch video1080iSwitch,
        MaterialSwitch keepScreenOnSwitch,
        MaterialSwitch pauseInBackgroundSwitch,
        int action) {
        // Each argument is stored as given; the constructor checks nothing.
        this.action = action;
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

    @Override
    public final void onClick(View button) {
        // Assigned only in case 0; the other branches use their own local settingsScreen.
        SettingsActivity activity;
        switch (action) {
        case 0: {
            activity = this.activity;
            // Each field is copied into a local in the same order saveSettings takes its
            // parameters.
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
            // Only Exception is caught, so an Error thrown while saving still propagates.
            try {
                // The returned pair's first is used as a string resource id and its second as a toast
                // duration in the call below.
                kotlin.Pair actionSpec = SettingsActivity.saveSettings(
                    activity,
                    rendererGroup,
                    resolutionScaleGroup,
                    displayFitGroup,
                    frameLimitGroup,
                    frameRateGroup,
                    systemMemoryGroup,
                    cpuModeGroup,
                    audioModeGroup,
                    inputModeGroup,
                    logLevelGroup,
                    showFpsSwitch,
                    perfHudSwitch,
                    vibrationSwitch,
                    touchControlsSwitch,
                    opacitySeekBar,
                    skipBootAnimationSwitch,
                    vsyncSwitch,
                    shaderCacheSwitch,
                    networkSwitch,
                    video480pSwitch,
                    video720pSwitch,
                    video1080iSwitch,
                    keepScreenOnSwitch,
                    pauseInBackgroundSwitch);
                Toast.makeText(activity, ((Number) actionSpec.getFirst()).intValue(), ((Number) actionSpec.getSecond()).intValue()).show();
                // The screen closes only after a successful save and its toast.
                activity.finish();
                // Called right after finish() so the fade animations apply to this exit.
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } catch (Exception e) {
                // With no message, the simple class name is used; an IllegalStateException without
                // one reads "Failed to save settings: IllegalStateException".
                String msg = e.getMessage();
                if (msg == null) {
                    msg = e.getClass().getSimpleName();
                }
                // On failure the activity is not finished, so the user can adjust the controls and
                // save again.
                Toast.makeText(activity, "Failed to save settings: " + msg, Toast.LENGTH_LONG).show();
            }
            break;
        }
        case 1: {
            // Fails fast when activity is null, before any control is passed on.
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            SettingsActivity settingsScreen = this.activity;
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
            // Unlike saving, reset shows no toast and leaves the screen open.
            SettingsActivity.resetSettings(
                settingsScreen,
                rendererGroup,
                resolutionScaleGroup,
                displayFitGroup,
                frameLimitGroup,
                frameRateGroup,
                systemMemoryGroup,
                cpuModeGroup,
                audioModeGroup,
                inputModeGroup,
                logLevelGroup,
                showFpsSwitch,
                perfHudSwitch,
                vibrationSwitch,
                touchControlsSwitch,
                opacitySeekBar,
                skipBootAnimationSwitch,
                vsyncSwitch,
                shaderCacheSwitch,
                networkSwitch,
                video480pSwitch,
                video720pSwitch,
                video1080iSwitch,
                keepScreenOnSwitch,
                pauseInBackgroundSwitch);
            break; }
        // Any action other than 0 and 1 runs the same reset as action 1, with the same null check
        // and arguments.
        default: {
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            SettingsActivity settingsScreen = this.activity;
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
            // This argument order must stay identical to case 1 and to the constructor's order.
            SettingsActivity.resetSettings(
                settingsScreen,
                rendererGroup,
                resolutionScaleGroup,
                displayFitGroup,
                frameLimitGroup,
                frameRateGroup,
                systemMemoryGroup,
                cpuModeGroup,
                audioModeGroup,
                inputModeGroup,
                logLevelGroup,
                showFpsSwitch,
                perfHudSwitch,
                vibrationSwitch,
                touchControlsSwitch,
                opacitySeekBar,
                skipBootAnimationSwitch,
                vsyncSwitch,
                shaderCacheSwitch,
                networkSwitch,
                video480pSwitch,
                video720pSwitch,
                video1080iSwitch,
                keepScreenOnSwitch,
                pauseInBackgroundSwitch);
            break;
        }
        }
    }

}
