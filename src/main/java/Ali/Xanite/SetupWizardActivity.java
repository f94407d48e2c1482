/*
 * Runs a five-page first-run wizard in a ViewPager2, where each page fragment registers its own
 * document or folder pickers and stores the chosen URIs as strings in the private preferences file
 * returned by getPrefs. Fragments reach that file through their host activity, so they must be
 * attached to a SetupWizardActivity. A picked item keeps a persistable read/write grant where the
 * provider offers one, and its card shows the last path segment or an unset state. The activity
 * tracks the pager's position to dim indicator dots, hide Back on the first page and relabel
 * Continue on the last.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.renrivio.haku_x.GpuDriverHelper;

/**
 * The first-run setup wizard: five pages (system files, games folder, Xbox 360 games folder, GPU
 * driver, privacy) with Back / Continue, a page indicator, the language picker and the UI
 * orientation choice. Continue on the last page stores setup_complete and opens the dashboard.
 */
public final class SetupWizardActivity extends BaseGamepadActivity {
    /**
     * Holds the five pages; its current item drives updateIndicator and updateButtons.
     */
    public ViewPager2 pager;
    public View continueButton;
    public View backButton;
    public ViewGroup indicator;

    /**
     * Every setting the wizard stores goes through this one file, including every URI key that
     * savedUri reads.
     */
    public SharedPreferences getPrefs() {
        return getSharedPreferences("xaniteog_prefs", MODE_PRIVATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_wizard_activity);
        pager = findViewById(R.id.setup_pager);
        indicator = findViewById(R.id.setup_indicator);
        backButton = findViewById(R.id.btn_back);
        continueButton = findViewById(R.id.btn_continue);
        pager.setAdapter(new SetupWizardPagerAdapter(this));
        pager.registerOnPageChangeCallback(new CallbackDispatcher(0, this));
        findViewById(R.id.btn_language).setOnClickListener(new SetupWizardClickListener(this, 0));
        backButton.setOnClickListener(new SetupWizardClickListener(this, 1));
        continueButton.setOnClickListener(new SetupWizardClickListener(this, 2));
        MaterialButtonToggleGroup orientation = findViewById(R.id.orientation_toggle);
        // On first run saved is null, so neither button is checked; the constant's prefValue is
        // the receiver, so a null value never throws here.
        String saved = getPrefs().getString("setting_ui_orientation", null);
        if (UiOrientation.LANDSCAPE.prefValue.equals(saved)) {
            orientation.check(R.id.btn_orientation_horizontal);
        } else if (UiOrientation.PORTRAIT.prefValue.equals(saved)) {
            orientation.check(R.id.btn_orientation_vertical);
        }
        // Added after the saved choice is shown, so only the user's taps are stored.
        orientation.addOnButtonCheckedListener(new CheckedChangeListener(this, 1));
        // The adapter is already attached, so getCurrentItem is valid; for a fresh pager it is 0,
        // which hides Back and shows Continue.
        updateIndicator(pager.getCurrentItem());
        updateButtons(pager.getCurrentItem());
    }

    /**
     * Fully shows the dot at position and dims every other dot to 0.3; with five dots and position
     * 2 the alphas are 0.3, 0.3, 1, 0.3, 0.3, and a position past the last child dims them all.
     */
    public void updateIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setAlpha(i == position ? 1.0f : 0.3f);
        }
    }

    public void updateButtons(int position) {
        // INVISIBLE rather than GONE keeps Back's space on page 0, so the buttons do not move when
        // it appears.
        backButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        ((TextView) continueButton).setText(position >= 4 ? R.string.setup_finish : R.string.setup_continue);
    }

    /** Keeps the user's grant to a picked document or folder and stores it under key. */
    public void persistUri(Uri uri, String key) {
        try {
            // Requests both read and write access; a provider that cannot grant them throws
            // SecurityException instead.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            // A picker that offers no persistable grant still leaves the choice stored.
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getString sees the new value.
        getPrefs().edit().putString(key, uri.toString()).apply();
    }

    /** Shows a picked document's or folder's name on a card and marks it set; null: unset. */
    static void showPick(View page, int pathTextId, int statusId, String uriString) {
        TextView path = page.findViewById(pathTextId);
        TextView status = page.findViewById(statusId);
        boolean set = uriString != null;
        // For a URI whose last segment is "abc", the card shows "abc"; a URI with no path segments
        // gives null, and the whole string is shown instead.
        String name = set ? Uri.parse(uriString).getLastPathSegment() : null;
        path.setText(set ? (name == null ? uriString : name) : page.getContext().getString(R.string.setup_card_path_none));
        status.setText(set ? R.string.setup_card_status_set : R.string.setup_card_status_unset);
        // The color is read from a theme attribute, so it follows the active theme.
        status.setTextColor(FileUtils.resolveColor(page.getContext(), set ? R.attr.xenraAccent : R.attr.xenraTextMuted));
    }

    static String savedUri(Fragment page, String key) {
        // requireActivity throws IllegalStateException if the fragment is detached, and the cast
        // assumes this activity is the host.
        return ((SetupWizardActivity) page.requireActivity()).getPrefs().getString(key, null);
    }

    /** Page 0: the MCPX boot ROM, the flash BIOS and the HDD image of the original Xbox. */
    public static final class StorageSlotPicker extends Fragment {
        /**
         * Launchers are created as field initializers, during construction, because AndroidX
         * requires registration before the fragment is started.
         */
        public final ActivityResultLauncher<String[]> primaryLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new SetupUriCallback(this, 0));
        public final ActivityResultLauncher<String[]> secondaryLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new SetupUriCallback(this, 1));
        public final ActivityResultLauncher<String[]> tertiaryLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new SetupUriCallback(this, 2));

        public StorageSlotPicker() {
            super(R.layout.setup_wizard_page_storage);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // The three buttons share one listener class and differ only in the slot they pass.
            view.findViewById(R.id.btn_pick_mcpx).setOnClickListener(new ActionOnClickListener(3, this, StorageSlot.MCPX));
            view.findViewById(R.id.btn_pick_flash).setOnClickListener(new ActionOnClickListener(3, this, StorageSlot.FLASH));
            view.findViewById(R.id.btn_pick_hdd).setOnClickListener(new ActionOnClickListener(3, this, StorageSlot.HDD));
            // Rebuilds each slot's card from preferences every time the view is created, for
            // example when the pager recreates this page.
            for (StorageSlot slot : StorageSlot.values()) {
                showSlot(slot, savedUri(this, slot.uriKey));
            }
        }

        public void setSlotUri(Uri uri, StorageSlot slot) {
            // A cancelled picker hands back null and changes nothing.
            if (uri == null) {
                return;
            }
            ((SetupWizardActivity) requireActivity()).persistUri(uri, slot.uriKey);
            showSlot(slot, uri.toString());
        }

        private void showSlot(StorageSlot slot, String uri) {
            // getView is null once the page's view is destroyed; the card is then skipped and
            // redrawn from preferences in onViewCreated.
            View view = getView();
            if (view != null) {
                showPick(view, slot.pathTextId, slot.statusId, uri);
                // The warning tells that the emulator needs this file, until one is picked.
                view.findViewById(slot.warningTextId).setVisibility(uri == null ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Page 1: the folder of original-Xbox disc images. */
    public static final class GamesFolderFragment extends Fragment {
        public final ActivityResultLauncher<Uri> launcher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), new UriResultCallback(3, this));

        public GamesFolderFragment() {
            super(R.layout.setup_wizard_page_games);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            view.findViewById(R.id.btn_pick_games_folder).setOnClickListener(new ViewActionClickListener(2, this));
            // Shows the folder stored under gamesFolderUri, or the "none" text when nothing is
            // stored.
            showPick(view, R.id.disc_path_text, R.id.setup_status_disc, savedUri(this, "gamesFolderUri"));
        }
    }

    /** Page 2: the folder of Xbox 360 games. */
    public static final class Xbox360GamesFragment extends Fragment {
        public final ActivityResultLauncher<Uri> launcher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), new UriResultCallback(2, this));

        public Xbox360GamesFragment() {
            super(R.layout.setup_wizard_page_x360);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            view.findViewById(R.id.btn_pick_x360_folder).setOnClickListener(new ViewActionClickListener(3, this));
            // Reads the games360FolderUri key, which is separate from the original-Xbox folder
            // key.
            showPick(view, R.id.x360_path_text, R.id.setup_status_x360, savedUri(this, "games360FolderUri"));
        }

        /**
         * Only redraws the card and stores nothing, unlike setSlotUri; it does nothing when the
         * view is gone.
         */
        public void showFolderName(String name) {
            View view = getView();
            if (view != null) {
                ((TextView) view.findViewById(R.id.x360_path_text)).setText(name);
                TextView status = view.findViewById(R.id.setup_status_x360);
                status.setText(R.string.setup_card_status_set);
                status.setTextColor(FileUtils.resolveColor(requireContext(), R.attr.xenraAccent));
            }
        }
    }

    /** Page 3: an optional custom GPU driver package (a zip), installed when picked. */
    public static final class GpuDriverPage extends Fragment {
        /**
         * OpenDocument takes an array of MIME types when launched, unlike the tree pickers, which
         * take a starting Uri.
         */
        public final ActivityResultLauncher<String[]> launcher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new UriResultCallback(1, this));

        public GpuDriverPage() {
            super(R.layout.setup_wizard_page_gpu);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            view.findViewById(R.id.btn_pick_gpu_driver).setOnClickListener(new ViewActionClickListener(1, this));
            refreshDriverState();
        }

        /**
         * Redraws the card from the installed driver whenever the view exists, so it can run again
         * after a package is installed.
         */
        public void refreshDriverState() {
            View view = getView();
            if (view == null) {
                return;
            }
            DriverMetadata driver = GpuDriverHelper.installedDriver(requireContext());
            TextView name = view.findViewById(R.id.gpu_driver_text);
            TextView status = view.findViewById(R.id.setup_status_gpu);
            // No installed driver means the system driver is in use, and the card shows as unset.
            if (driver == null) {
                name.setText(R.string.setup_gpu_driver_system);
                status.setText(R.string.setup_card_status_unset);
            } else {
                // A driver without a display name is shown by its library name.
                name.setText(driver.name != null ? driver.name : driver.libraryName);
                status.setText(R.string.setup_card_status_set);
            }
            status.setTextColor(FileUtils.resolveColor(requireContext(), driver != null ? R.attr.xenraAccent : R.attr.xenraTextMuted));
        }
    }

    /** Page 4: what the app keeps and sends, with the link to the full policy. */
    public static final class PrivacyFragment extends Fragment {
        public PrivacyFragment() {
            super(R.layout.setup_wizard_page_privacy);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // The page's only action is this button; nothing on it is stored.
            view.findViewById(R.id.btn_privacy_policy).setOnClickListener(new ViewActionClickListener(4, this));
        }
    }
}
