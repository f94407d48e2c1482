/*
 * Shows the home screen and wires each of its controls. onCreate first decides whether the
 * wizard's snapshot is fresh enough to use as an intro cover, then builds the layout, sets labels
 * from the console mode and attaches a click listener to each control. When there is a cover,
 * playIntro hides the logo, cards and labels and hands them to a pre-draw listener that animates
 * them in. onIntroFinished then clears the pending-transition flag.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen: Games, Xbox Live and Settings, the console-mode switch, the UI orientation,
 * re-running the setup, Back and Exit. Coming from the setup wizard it plays its intro over the
 * wizard's last look.
 */
public final class XboxDashboardActivity extends BaseGamepadActivity {
    /**
     * Kept as a field because updateOrientationUi rewrites its text whenever the orientation
     * changes.
     */
    public TextView orientationButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The wizard's hand-off snapshot becomes the intro's cover, so the plain fade-in of the
        // base class does not take it.
        Bitmap cover = savedInstanceState == null ? FileUtils.snapshot : null;
        if (cover != null) {
            // Cleared at once, so the activity takes ownership of the snapshot and a later
            // creation never reuses it. When the activity is being recreated, the snapshot is not
            // touched.
            FileUtils.snapshot = null;
            // A snapshot more than 2 s old is recycled with no intro. For example, one taken at
            // 1000 ms uptime and read at 3500 ms is 2500 ms old and is dropped.
            if (SystemClock.uptimeMillis() - FileUtils.snapshotTime > 2000L) {
                cover.recycle();
                cover = null;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xbox_dashboard);
        // consoleMode comes from the base class, so it is read only after super.onCreate.
        boolean x360 = consoleMode.isXbox360();
        ((TextView) findViewById(R.id.dashboard_mode)).setText(x360 ? R.string.dashboard_mode_x360 : R.string.dashboard_mode_xbox);
        ((TextView) findViewById(R.id.dashboard_console_label)).setText(x360 ? R.string.dashboard_switch_to_xbox : R.string.dashboard_switch_to_x360);
        orientationButton = findViewById(R.id.btn_dashboard_orientation);
        // Each number picks which action the shared listener takes for that control.
        orientationButton.setOnClickListener(new XboxDashboardClickListener(this, 0));
        findViewById(R.id.card_games).setOnClickListener(new XboxDashboardClickListener(this, 1));
        findViewById(R.id.card_xbox_live).setOnClickListener(new XboxDashboardClickListener(this, 2));
        findViewById(R.id.card_settings).setOnClickListener(new XboxDashboardClickListener(this, 3));
        findViewById(R.id.card_console).setOnClickListener(new XboxDashboardClickListener(this, 4));
        findViewById(R.id.btn_dashboard_back).setOnClickListener(new XboxDashboardClickListener(this, 5));
        findViewById(R.id.btn_dashboard_exit).setOnClickListener(new XboxDashboardClickListener(this, 6));
        findViewById(R.id.btn_dashboard_setup).setOnClickListener(v -> confirmRerunSetup());
        // Must run after orientationButton is assigned, because it writes to that field.
        updateOrientationUi();
        // Runs last, because playIntro looks up views that setContentView creates.
        if (cover != null) playIntro(cover);
    }

    /** Shows the stored UI orientation on its button. */
    public void updateOrientationUi() {
        // Both portrait variants share one label, and both landscape variants share another. Any
        // other value, such as FOLLOW_DEVICE, is shown as auto.
        int label = switch (ClaimOutcome.currentOrientation(this)) {
            case PORTRAIT, REVERSE_PORTRAIT -> R.string.dashboard_orientation_portrait;
            case LANDSCAPE, REVERSE_LANDSCAPE -> R.string.dashboard_orientation_landscape;
            default -> R.string.dashboard_orientation_auto;
        };
        orientationButton.setText(getString(R.string.dashboard_orientation, getString(label)));
    }

    /** Asks before clearing setup_complete and opening the setup wizard again. */
    public void confirmRerunSetup() {
        // The layout is inflated with no parent because the dialog becomes its container through
        // setView.
        View content = getLayoutInflater().inflate(R.layout.dialog_dashboard_setup, null);
        AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Xaniteog_RoundedDialog).setView(content).create();
        // The confirm and cancel buttons both get the dialog so that each can close it.
        content.findViewById(R.id.btn_setup_confirm).setOnClickListener(new ActionOnClickListener(4, dialog, this));
        content.findViewById(R.id.btn_setup_cancel).setOnClickListener(new ViewActionClickListener(5, dialog));
        dialog.show();
    }

    /** Covers the screen with the wizard's last look, then fades it while the menu comes in. */
    private void playIntro(Bitmap cover) {
        View root = getWindow().getDecorView();
        BitmapDrawable drawable = new BitmapDrawable(getResources(), cover);
        // The bounds match the bitmap's pixel size from the top-left corner, so the cover lines up
        // with the wizard's last screen at the same size.
        drawable.setBounds(0, 0, cover.getWidth(), cover.getHeight());
        // The overlay is drawn above every view in the window, so the menu stays hidden under the
        // cover until the animation fades it.
        root.getOverlay().add(drawable);
        ImageView logo = findViewById(R.id.dashboard_logo);
        // These start values are the state that the pre-draw animation brings each view back from.
        logo.setAlpha(0f);
        logo.setScaleX(0.6f);
        logo.setScaleY(0.6f);
        List<View> cards = Arrays.asList(findViewById(R.id.card_games), findViewById(R.id.card_xbox_live), findViewById(R.id.card_settings), findViewById(R.id.card_console));
        // Cards start 48 dp to the right. At a density of 2.75 that is 132 px.
        float offset = getResources().getDisplayMetrics().density * 48f;
        for (View card : cards) {
            card.setAlpha(0f);
            card.setTranslationX(offset);
        }
        List<View> labels = Arrays.asList(findViewById(R.id.dashboard_title), findViewById(R.id.dashboard_mode), findViewById(R.id.dashboard_footer));
        for (View label : labels) label.setAlpha(0f);
        // A pre-draw listener runs after layout and before the first frame, so the animation
        // starts from measured views without first showing a frame in the final state.
        root.getViewTreeObserver().addOnPreDrawListener(new IntroAnimationPreDrawListener(root, drawable, cover, logo, cards, labels, new IntroListener(1, this)));
    }

    /** The intro has ended: the wizard's screen change is over. */
    public void onIntroFinished() {
        // Marks the wizard's hand-off as finished once the intro's listener reports the end.
        FileUtils.transitionPending = false;
    }
}
