/*
 * Builds a four-step checklist for putting the emulated console online and drives it from one
 * Continue button. refreshSteps reads the shared prefs and the EEPROM image the emulator writes,
 * decides which steps are done, and rebuilds the cards. It runs in onCreate and again on every
 * onResume, so state changed in the browser, the document picker or the emulator shows on return.
 * continueSetup and the card buttons both run the actions held in the current steps list, which
 * each refresh replaces. The clear button asks for confirmation before handing action CLEAR_SETUP
 * to SettingsClickHandler2.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;

/**
 * Sets the original-Xbox console up for the Insignia online service, step by step: network on and
 * the service's DNS in the console's EEPROM, the setup assistant disc, signing up on the site, and a
 * dashboard boot. The dashboard's Xbox Live button opens it in original-Xbox mode.
 */
public final class InsigniaSetupActivity extends BaseGamepadActivity {
    /** The action number of SettingsClickHandler2 that clears the setup. */
    public static final int CLEAR_SETUP = 4;

    /**
     * Opened on "xaniteog_prefs", the same file MainActivity and LauncherActivity read, so the
     * network flag and the picked disc are shared with the emulator.
     */
    public SharedPreferences prefs;
    /**
     * Registered in onCreate, as the activity result API requires before the activity starts;
     * pickSetupAssistant launches it.
     */
    public ActivityResultLauncher<String[]> assistantPicker;
    /**
     * Replaced by every refreshSteps and null until the first one, which onCreate runs after
     * wiring the buttons.
     */
    public List<SetupStep> steps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insignia_setup_activity);
        prefs = getSharedPreferences("xaniteog_prefs", MODE_PRIVATE);
        assistantPicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new UriResultCallback(0, this));
        findViewById(R.id.insignia_close).setOnClickListener(new InsigniaSetupClickListener(this, 0));
        findViewById(R.id.insignia_guide).setOnClickListener(new InsigniaSetupClickListener(this, 1));
        findViewById(R.id.insignia_continue).setOnClickListener(new InsigniaSetupClickListener(this, 2));
        // Only the positive button acts; the negative button has no listener and just closes the
        // dialog.
        findViewById(R.id.insignia_clear).setOnClickListener(view ->
            new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
                .setTitle(R.string.insignia_clear_title)
                .setMessage(R.string.insignia_clear_message)
                .setPositiveButton(R.string.insignia_clear_action, new SettingsClickHandler2(this, CLEAR_SETUP))
                .setNegativeButton(android.R.string.cancel, null)
                .show());
        refreshSteps();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSteps();
    }

    /** The emulator's EEPROM image, or null while the emulator has not written one. */
    public File prepareConfigFile() {
        File eeprom = MainActivity.eepromFile(this);
        // A path that exists but is a directory also counts as no image.
        return eeprom.isFile() ? eeprom : null;
    }

    public void showStatus(String message) {
        TextView status = findViewById(R.id.insignia_status);
        status.setText(message);
        status.setVisibility(View.VISIBLE);
    }

    /** True when the picked setup assistant disc can still be read. */
    public boolean isSetupAssistantInstalled() {
        String uri = prefs.getString("insigniaSetupUri", null);
        // A missing or empty stored uri counts as not installed without touching the content
        // resolver.
        if (uri == null || uri.isEmpty()) return false;
        // Opening a stream shows that the grant and the document still hold, and
        // try-with-resources closes it at once. Any failure, such as a revoked permission or a
        // deleted file, reads as not installed.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri))) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    public void pickSetupAssistant() {
        assistantPicker.launch(new String[] {"*/*"});
    }

    public void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // With no app to open the link, the url goes into the status line instead of the call
            // failing.
            showStatus(getString(R.string.insignia_no_browser, url));
        }
    }

    /** Runs the first step not yet done; with all done, the screen closes. */
    public void continueSetup() {
        // Steps are tried in list order, so a later step's action is never run here before the
        // earlier ones are done. The fourth step is built with done false, so once the first three
        // are done, Continue runs its action.
        for (SetupStep step : steps) {
            if (!step.done) {
                ((Function0) step.primary.getSecond()).invoke();
                return;
            }
        }
        finish();
    }

    /** Rebuilds the step cards and the DNS line from the prefs and the EEPROM image. */
    public void refreshSteps() {
        File config = prepareConfigFile();
        byte[] eeprom = null;
        try {
            // A read failure leaves eeprom null, which the code below treats like a missing image.
            if (config != null) eeprom = FilesKt.readBytes(config);
        } catch (Exception ignored) {
        }
        boolean dnsSet = false;
        TextView dnsView = findViewById(R.id.insignia_dns);
        // 176 bytes is the least that holds the four bytes at 172..175 compared below.
        if (eeprom != null && eeprom.length >= 176) {
            // Joins the values MultiActionHandler gives for indices 0 to 3 with dots. The limit -1
            // means no truncation, so all four always appear.
            String dns = CollectionsKt.joinToString(new IntRange(0, 3), ".", "", "", -1, "...", new MultiActionHandler(1, eeprom));
            dnsView.setText(getString(R.string.insignia_dns_current, dns));
            // Step 1 counts as done only when these four bytes equal
            // IpAddressUtils.serverAddressBytes exactly and the network pref is on as well.
            dnsSet = Arrays.equals(Arrays.copyOfRange(eeprom, 172, 176), IpAddressUtils.serverAddressBytes);
        } else {
            dnsView.setText(R.string.insignia_dns_no_image);
        }
        boolean signedUp = prefs.getBoolean("insignia_signed_up", false);
        // Arrays.asList gives a fixed-size list; continueSetup and buildStepCard only read it.
        steps = Arrays.asList(
            new SetupStep(getString(R.string.insignia_step1_title), getString(R.string.insignia_step1_body),
                prefs.getBoolean("setting_network_enable", false) && dnsSet,
                new Pair(getString(R.string.insignia_step1_action), new InsigniaStepAction(this, 0)), null, 16),
            new SetupStep(getString(R.string.insignia_step2_title), getString(R.string.insignia_step2_body),
                isSetupAssistantInstalled(),
                new Pair(getString(R.string.insignia_step2_action), new InsigniaStepAction(this, 1)),
                new Pair(getString(R.string.insignia_step2_pick), new InsigniaStepAction(this, 2)), 0),
            new SetupStep(getString(R.string.insignia_step3_title), getString(R.string.insignia_step3_body),
                signedUp,
                new Pair(getString(R.string.insignia_step3_action), new InsigniaStepAction(this, 3)),
                new Pair(getString(R.string.insignia_step3_done), new InsigniaStepAction(this, 5)), 64),
            new SetupStep(getString(R.string.insignia_step4_title), getString(R.string.insignia_step4_body),
                false,
                new Pair(getString(R.string.insignia_step4_action), new InsigniaStepAction(this, 4)), null, 16));
        LinearLayout container = findViewById(R.id.insignia_steps);
        // Old cards are removed first, so a refresh from onResume does not stack a second set.
        container.removeAllViews();
        for (SetupStep step : steps) container.addView(buildStepCard(step));
    }

    private View buildStepCard(SetupStep step) {
        // Sizes below are in dp times density: at density 2.0 the 14 dp padding is 28 px and the
        // 10 dp gap is 20 px.
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(FileUtils.resolveColor(this, R.attr.xenraSettingsCardFill));
        int pad = (int) (14 * dp);
        card.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.bottomMargin = (int) (10 * dp);
        card.setLayoutParams(cardParams);
        TextView title = new TextView(this);
        title.setText(step.done ? getString(R.string.insignia_step_done, step.title) : step.title);
        title.setTextColor(FileUtils.resolveColor(this, step.done ? R.attr.xenraSuccess : R.attr.xenraAccent));
        title.setTextSize(15);
        title.setTypeface(null, Typeface.BOLD);
        card.addView(title);
        TextView body = new TextView(this);
        body.setText(step.body);
        body.setTextColor(FileUtils.resolveColor(this, R.attr.xenraText));
        body.setTextSize(13);
        card.addView(body);
        // A done step keeps its buttons only when it always shows them.
        if (!step.done || step.alwaysShowActions) {
            // The primary button goes through ViewActionClickListener with the whole step; the
            // other buttons run their pair's function directly.
            card.addView(stepButton((String) step.primary.getFirst(), new ViewActionClickListener(0, step)));
            // A null pair, such as the secondary of step 1 and step 4, adds no button.
            for (Pair action : new Pair[] {step.secondary, step.tertiary}) {
                if (action != null) {
                    card.addView(stepButton((String) action.getFirst(), new RunActionClickListener((Function0) action.getSecond(), 0)));
                }
            }
        }
        return card;
    }

    private MaterialButton stepButton(String label, View.OnClickListener listener) {
        MaterialButton button = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }
}
