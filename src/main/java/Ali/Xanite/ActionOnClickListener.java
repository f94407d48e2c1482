/*
 * Runs one of six click actions, chosen by `kind`. They are: showing a save-slot snapshot in a
 * dialog, passing a preview to MainActivity, building an HDD layout picker from an inspected disk
 * image, launching a document picker for a storage slot, restarting setup from the dashboard, and
 * closing a dialog before running a callback. The HDD branch calls FileUtils.readHddInfo and keeps
 * only the AVAILABLE layouts to decide whether a picker is worth showing. It then labels every
 * layout and gives each button an HddLayoutClickListener. All these listeners share the picker
 * dialog through a Ref holder that is filled only after the dialog is created.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * `kind` picks the branch and how `target` and `payload` are cast. Kinds 0–4 are explicit, and any
 * other value takes the dialog-action branch.
 */
public final class ActionOnClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Nothing is checked here; a target or payload of the wrong type fails as a ClassCastException
     * only when onClick runs.
     */
    public ActionOnClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                GameLibraryActivity context = (GameLibraryActivity) target;
                SaveSlotEntry saveSlot = (SaveSlotEntry) payload;
                Bitmap bitmap = saveSlot.thumbnail;
                // A slot without a thumbnail makes the click do nothing.
                if (bitmap != null) {
                    ImageView imageView = new ImageView(context);
                    imageView.setImageBitmap(bitmap);
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // This padding is 16 raw pixels and is not scaled by density.
                    imageView.setPadding(16, 16, 16, 16);
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                    // The title format receives the slot number and the game title as its two
                    // arguments.
                    String title = context.getString(R.string.snapshot_preview_title, Integer.valueOf(saveSlot.slot), saveSlot.gameTitle);
                    dialogBuilder.setTitle(title);
                    dialogBuilder.setView(imageView);
                    // OK has no listener, so it only closes the dialog.
                    dialogBuilder.setPositiveButton(android.R.string.ok, null);
                    dialogBuilder.show();
                    return;
                }
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                SaveSlotEntry preview = (SaveSlotEntry) payload;
                // These Kotlin parameter checks throw if either captured value is null.
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(preview, "$preview");
                mainActivity.showSnapshotPreviewDialog(preview);
                return;
            case 2:
                SettingsActivity activity = (SettingsActivity) target;
                MaterialButton actionButton = (MaterialButton) payload;
                // A null root means there is no image to inspect, and the activity handles that
                // case itself.
                File hddImage = activity.getHddRoot();
                if (hddImage == null) {
                    activity.onHddImageMissing(actionButton);
                    return;
                }
                Object result;
                // Any Throwable from reading the image is kept as the result instead of being
                // thrown, so this click never throws out of readHddInfo; the next lines separate a
                // failure from an Inspection.
                try {
                    result = FileUtils.readHddInfo(hddImage);
                } catch (Throwable e) {
                    result = e;
                }
                Throwable failure = result instanceof Throwable ? (Throwable) result : null;
                if (failure != null) {
                    TextView statusView = activity.tvHddToolsStatus;
                    if (statusView != null) {
                        String message = failure.getMessage();
                        // The error text uses the exception message, or the image path when the
                        // message is null. The action button is then disabled.
                        statusView.setText(activity.getString(R.string.settings_hdd_status_error, message == null ? hddImage.getAbsolutePath() : message));
                        actionButton.setEnabled(false);
                        return;
                    }
                    // Reached only when the status view was never assigned; this call throws, so
                    // the throw null after it never runs.
                    Intrinsics.throwUninitializedPropertyAccessException("tvHddToolsStatus");
                    throw null;
                }
                Inspection hddInfo = (Inspection) result;
                // An image that doesn't exceed the size threshold offers no layouts.
                if (!hddInfo.exceedsSizeThreshold()) {
                    activity.onNoHddLayouts(actionButton);
                    return;
                }
                boolean hasLayouts = hddInfo.exceedsSizeThreshold();
                List options = HddLayout.ENTRIES;
                Collection available;
                if (!hasLayouts) {
                    available = java.util.Collections.emptyList();
                } else {
                    ArrayList availableLayouts = new ArrayList();
                    available = availableLayouts;
                    // Only layouts whose state is AVAILABLE count toward deciding whether to show
                    // the picker.
                    java.util.Iterator optionIterator = options.iterator();
                    while (optionIterator.hasNext()) {
                        Object next = optionIterator.next();
                        if (FileUtils.layoutState(hddInfo, (HddLayout) next) == HddLayoutState.AVAILABLE) {
                            availableLayouts.add(next);
                        }
                    }
                }
                // If every layout is in some other state, no picker is shown.
                if (available.isEmpty()) {
                    activity.onNoHddLayouts(actionButton);
                    return;
                }
                // Labels are built for every entry in options, not just the available ones, so
                // each button's position matches its layout's index in options.
                ArrayList labelList = new ArrayList(options.size());
                java.util.Iterator labelIterator = options.iterator();
                while (labelIterator.hasNext()) {
                    HddLayout layout = (HddLayout) labelIterator.next();
                    int labelRes;
                    // Three ordinals map to label strings and any other ordinal throws, so a new
                    // HddLayout entry needs its own case here.
                    switch (layout.ordinal()) {
                        case 0:
                            labelRes = R.string.settings_hdd_layout_retail;
                            break;
                        case 1:
                            labelRes = R.string.settings_hdd_layout_retail_f;
                            break;
                        case 2:
                            labelRes = R.string.settings_hdd_layout_retail_f_g;
                            break;
                        default:
                            throw new kotlin.NoWhenBranchMatchedException();
                    }
                    String layoutLabel = activity.getString(labelRes);
                    Intrinsics.checkNotNullExpressionValue(layoutLabel, "getString(...)");
                    HddLayoutState state = FileUtils.layoutState(hddInfo, layout);
                    // A layout that isn't available still gets a button. Its label is wrapped in
                    // the unavailable format together with the text for its state.
                    if (state != HddLayoutState.AVAILABLE) {
                        layoutLabel = activity.getString(R.string.settings_hdd_layout_unavailable_format, layoutLabel, activity.getString(SettingsActivity.stateLabelRes(state)));
                        Intrinsics.checkNotNull(layoutLabel);
                    }
                    labelList.add(layoutLabel);
                }
                String[] labels = (String[]) labelList.toArray(new String[0]);
                // Sizes below are dp values multiplied by density; at density 2.0 the 20dp side
                // padding becomes 40px and the 8dp gap between buttons becomes 16px.
                float density = activity.getResources().getDisplayMetrics().density;
                // The holder starts empty and is shared by every button listener. It receives the
                // dialog only after create, so the listeners must read it when clicked, not when
                // built.
                kotlin.jvm.internal.Ref.ObjectRef dialogReference = new kotlin.jvm.internal.Ref.ObjectRef();
                LinearLayout buttonColumn = new LinearLayout(activity);
                buttonColumn.setOrientation(LinearLayout.VERTICAL);
                int padding = (int) (20 * density);
                buttonColumn.setPadding(padding, (int) (12 * density), padding, 0);
                int length = labels.length;
                int index = 0;
                for (int i = 0; i < length; i++) {
                    String label = labels[i];
                    MaterialButton layoutButton = new MaterialButton(activity, null, R.attr.materialButtonOutlinedStyle);
                    layoutButton.setText(label);
                    layoutButton.setAllCaps(false);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin = (int) (8 * density);
                    layoutButton.setLayoutParams(layoutParams);
                    // index is the button's position in options, and the listener receives it
                    // together with the list, the inspection and the image.
                    layoutButton.setOnClickListener(new HddLayoutClickListener(dialogReference, options, index, hddInfo, activity, hddImage, actionButton));
                    buttonColumn.addView(layoutButton);
                    index++;
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                builder.setTitle(R.string.settings_hdd_layout_pick_title);
                builder.setView(buttonColumn);
                // Cancel has no listener, so it just closes the picker.
                builder.setNegativeButton(android.R.string.cancel, null);
                Dialog pickerDialog = builder.create();
                // The holder is filled before show, so the dialog is already there when any button
                // can be clicked.
                dialogReference.element = pickerDialog;
                pickerDialog.show();
                return;
            case 3:
                SetupWizardActivity.StorageSlotPicker picker = (SetupWizardActivity.StorageSlotPicker) target;
                StorageSlot slot = (StorageSlot) payload;
                // Each of the three slot ordinals has its own launcher; any other ordinal throws.
                int ordinal = slot.ordinal();
                androidx.activity.result.ActivityResultLauncher launcher;
                if (ordinal == 0) {
                    launcher = picker.primaryLauncher;
                } else if (ordinal == 1) {
                    launcher = picker.secondaryLauncher;
                } else if (ordinal == 2) {
                    launcher = picker.tertiaryLauncher;
                } else {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                launcher.launch(new String[]{"*/*"});
                return;
            case 4:
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) target;
                XboxDashboardActivity dashboard = (XboxDashboardActivity) payload;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(dashboard, "this$0");
                dialog.dismiss();
                // The setup_complete flag is set to false before the wizard opens.
                dashboard.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit().putBoolean("setup_complete", false).apply();
                dashboard.startActivity(new Intent(dashboard, SetupWizardActivity.class));
                // Both the incoming and the outgoing screen use a fade animation.
                dashboard.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // finish removes the dashboard from the back stack after the wizard has been
                // started.
                dashboard.finish();
                return;
            default:
                kotlin.jvm.internal.Ref.ObjectRef dialogRef = (kotlin.jvm.internal.Ref.ObjectRef) target;
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) payload;
                Intrinsics.checkNotNullParameter(dialogRef, "$dialog");
                Intrinsics.checkNotNullParameter(action, "$action");
                // The holder stays empty until its dialog is assigned; a click before that throws
                // instead of running the action.
                Object dialogObject = dialogRef.element;
                if (dialogObject == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                ((Dialog) dialogObject).dismiss();
                // The action runs only after the dialog has been dismissed.
                action.invoke();
                return;
        }
    }
}
