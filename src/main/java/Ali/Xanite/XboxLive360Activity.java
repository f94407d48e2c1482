/*
 * Reads the signed-in profile's XUID from the settings database and a saved gamertag from shared
 * preferences, then builds two setup steps from them. If no step is pending, the done panel and
 * its gamertag line are shown. Otherwise the step cards in the steps container are rebuilt from
 * scratch. onCreate looks up the views and runs refreshSteps, and onResume runs it again, so the
 * screen follows state changed while the activity was away. Each card is built in code by
 * buildStepCard, with an optional done mark, detail line and action button.
 */
package Ali.Xanite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import Ali.Xanite.green.R;
import com.google.android.material.button.MaterialButton;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import app.paths.AppEnvironment;
import fenlefen.compose.StartupManager;
import app.settings.ConfigManager;
import app.settings.SettingsDatabase;

import java.util.List;

/**
 * Walks the user through the Xbox 360 profile setup steps, or shows the done
 * panel with the current gamertag once every step is complete.
 */
public final class XboxLive360Activity extends BaseGamepadActivity {
    /**
     * These three fields are assigned in onCreate and then dereferenced by refreshSteps, so
     * refreshSteps must not run before the lookups in onCreate.
     */
    public View setupPanel;
    public View donePanel;
    public LinearLayout stepsContainer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xbox_live_360);

        // The window draws under the system bars, and the insets listener on the scroll view is
        // left to keep the content clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // The layout's own padding is read once here, before any insets arrive, and handed to the
        // listener as its base values.
        final View root = findViewById(R.id.xbl360_scroll);
        final int paddingLeft = root.getPaddingLeft();
        final int paddingTop = root.getPaddingTop();
        final int paddingRight = root.getPaddingRight();
        final int paddingBottom = root.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(
            root,
            new InsetsPaddingListener(
                paddingLeft,
                paddingTop,
                paddingRight,
                paddingBottom
            )
        );
        // Requests an insets pass right away, so the listener runs even if the insets never change
        // afterwards.
        ViewCompat.requestApplyInsets(root);
        ClaimOutcome.applyTo(this);

        // These lookups must come before refreshSteps below, which reads all three fields.
        stepsContainer = findViewById(R.id.xbl360_steps);
        setupPanel = findViewById(R.id.xbl360_setup_panel);
        donePanel = findViewById(R.id.xbl360_done_panel);

        findViewById(R.id.btn_xbl360_back)
            .setOnClickListener(new NetCheckClickListener(this, 0));
        findViewById(R.id.btn_xbl360_netcheck)
            .setOnClickListener(new NetCheckClickListener(this, 1));

        // First fill of the screen; onResume repeats it on every return.
        refreshSteps();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-reading here lets a sign-in or gamertag change made on another screen show up without
        // recreating the activity.
        refreshSteps();
    }

    public final void refreshSteps() {
        Context appContext = getApplicationContext();
        // A missing, blank or all-zero XUID means no profile is signed in.
        String signedInXuid = null;
        // The environment and startup manager are set up before the config is loaded. Any
        // Throwable from these calls or from the read falls through to the catch below.
        try {
            AppEnvironment.init(appContext);
            StartupManager.INSTANCE.start();
            SettingsDatabase conf = new ConfigManager(appContext).loadConfigFromString();
            // The inner finally closes the database even when getString throws; the exception
            // still reaches the outer catch.
            try {
                String raw = conf.getString("Profiles", "logged_profile_slot_0_xuid");
                // For example, "0000" trims to an empty string and is rejected, while "00A1" trims
                // to "A1" and is accepted. The raw value is kept untrimmed.
                if (
                    raw != null &&
                    !StringsKt.isBlank(raw) &&
                    StringsKt.trimStart(raw, '0').length() > 0
                ) {
                    signedInXuid = raw;
                }
            } finally {
                conf.close();
            }
        } catch (Throwable t) {
            // An unreadable profile store counts as no profile.
            Log.w("Xbox360Profile", "Could not read the signed-in profile", t);
            signedInXuid = null;
        }
        boolean signedIn = signedInXuid != null;

        // The gamertag comes from private app preferences, not from the settings database read
        // above.
        SharedPreferences prefs = getSharedPreferences("xaniteog_prefs", MODE_PRIVATE);
        String savedGamertag = prefs.getString("x360_gamertag", null);
        // A stored gamertag that fails validation is treated as absent, so it never reaches the
        // screen.
        if (savedGamertag != null && !GamertagValidator.isValid(savedGamertag)) {
            savedGamertag = null;
        }
        // With no valid saved gamertag, the fixed fallback name is shown in both the step 1 detail
        // and the done panel.
        String gamertag = savedGamertag != null ? savedGamertag : "Xenra";

        // Both steps take their done flag from signedIn, so they are either all done or all
        // pending. A done step gets no action, so no button is drawn for it. Step 2 has a detail
        // line only when signed in.
        List<Step> steps = CollectionsKt.listOf(
            new Step(
                getString(R.string.xbl360_step1_title),
                getString(R.string.xbl360_step1_body) + (signedIn ? "\n\n" + getString(R.string.xbl360_step1_locked) : ""),
                getString(R.string.xbl360_step1_current, gamertag),
                signedIn,
                signedIn
                    ? null
                    : new Pair<>(
                        getString(R.string.xbl360_step1_action),
                        new XboxLiveDialogAction(this, 0)
                    )
            ),
            new Step(
                getString(R.string.xbl360_step2_title),
                getString(R.string.xbl360_step2_body),
                signedIn ? getString(R.string.xbl360_step2_done_detail) : null,
                signedIn,
                signedIn
                    ? null
                    : new Pair<>(
                        getString(R.string.xbl360_step2_action),
                        new XboxLiveDialogAction(this, 1)
                    )
            )
        );

        // allDone ends true only if no step is pending. Because both steps copy signedIn, it comes
        // out equal to signedIn.
        boolean allDone = true;
        for (Step s : steps) {
            if (!s.done) {
                allDone = false;
                break;
            }
        }
        // The two panels are always set to opposite visibility, so exactly one of them is shown.
        donePanel.setVisibility(allDone ? View.VISIBLE : View.GONE);
        setupPanel.setVisibility(allDone ? View.GONE : View.VISIBLE);
        if (allDone) {
            // On this path the step cards are not rebuilt. The container keeps any cards from an
            // earlier refresh, hidden along with the setup panel.
            TextView gamertagLine = findViewById(R.id.xbl360_gamertag_line);
            gamertagLine.setText(getString(R.string.xbl360_step1_current, gamertag));
            gamertagLine.setVisibility(View.VISIBLE);
            return;
        }

        // Clearing first keeps repeated refreshes, such as one on each resume, from stacking
        // duplicate cards.
        stepsContainer.removeAllViews();
        for (Step s : steps) {
            stepsContainer.addView(buildStepCard(s));
        }
    }

    /**
     * Builds one detached card as a vertical layout: a header row, the body, an optional detail
     * line and an optional button. Every size is given in dp and multiplied by the display density
     * before the int cast truncates it. At density 2.0, for example, the 16 dp side padding
     * becomes 32 px and the 14 dp vertical padding becomes 28 px.
     */
    private View buildStepCard(Step step) {
        float dp = getResources().getDisplayMetrics().density;

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.xbox_menu_item_bg);
        int pad = (int) (16 * dp);
        int padV = (int) (14 * dp);
        card.setPadding(pad, padV, pad, padV);
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        cardLp.bottomMargin = (int) (12 * dp);
        card.setLayoutParams(cardLp);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText(step.title);
        title.setTextColor(FileUtils.resolveColor(this, R.attr.xenraAccent));
        title.setTextSize(15);
        title.setTypeface(null, Typeface.BOLD);
        // A width of 0 with weight 1 gives the title all header space left after the done mark,
        // which pushes the mark to the right edge.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f
        );
        title.setLayoutParams(titleLp);
        header.addView(title);
        // Only done steps get the check mark; pending steps leave the title alone in the header.
        if (step.done) {
            TextView done = new TextView(this);
            done.setText("\u2713 " + getString(R.string.xbl360_step_done));
            done.setTextColor(FileUtils.resolveColor(this, R.attr.xenraSuccess));
            done.setTextSize(13);
            done.setTypeface(null, Typeface.BOLD);
            header.addView(done);
        }
        card.addView(header);

        TextView body = new TextView(this);
        body.setText(step.body);
        body.setTextColor(FileUtils.resolveColor(this, R.attr.xenraText));
        body.setTextSize(13);
        body.setLineSpacing(0, 1.25f);
        LinearLayout.LayoutParams bodyLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        bodyLp.topMargin = (int) (6 * dp);
        body.setLayoutParams(bodyLp);
        card.addView(body);

        // The detail line is skipped when null, which in refreshSteps happens only for step 2
        // while signed out.
        if (step.detail != null) {
            TextView detail = new TextView(this);
            detail.setText(step.detail);
            detail.setTextColor(FileUtils.resolveColor(this, R.attr.xenraAccent));
            detail.setTextSize(13);
            detail.setTypeface(null, Typeface.BOLD);
            LinearLayout.LayoutParams detailLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            detailLp.topMargin = (int) (8 * dp);
            detail.setLayoutParams(detailLp);
            card.addView(detail);
        }

        // The pair holds the label first and the callback second. These casts depend on
        // refreshSteps building it in that order.
        if (step.action != null) {
            final String label = (String) step.action.getFirst();
            final Function0 act = (Function0) step.action.getSecond();
            MaterialButton actionBtn = new MaterialButton(
                this,
                null,
                R.attr.materialButtonOutlinedStyle
            );
            actionBtn.setText(label);
            actionBtn.setOnClickListener(new RunActionClickListener(act, 1));
            LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            btnLp.topMargin = (int) (10 * dp);
            actionBtn.setLayoutParams(btnLp);
            card.addView(actionBtn);
        }

        // The card is returned unattached; refreshSteps adds it to the steps container.
        return card;
    }
}
