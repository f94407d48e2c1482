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

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * `kind` picks the branch and how `target` and `payload` are cast. Kinds 0–5 are explicit, and any
 * other value takes the dialog-action branch.
 */
public final class ActionOnClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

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
                SaveSlot saveSlot = (SaveSlot) payload;
                byte[] headerBytes = GameLibraryActivity.HEADER_BYTES;
                Bitmap bitmap = saveSlot.thumbnail;
                // A slot without a thumbnail ignores the click.
                if (bitmap != null) {
                    ImageView imageView = new ImageView(context);
                    imageView.setImageBitmap(bitmap);
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // This padding is 16 raw pixels, not dp.
                    imageView.setPadding(16, 16, 16, 16);
                    d3.b_2 dialogBuilder = new d3.b_2(context, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                    String string = context.getString(R.string.snapshot_preview_title, Integer.valueOf(saveSlot.index), saveSlot.name);
                    h.b_2 alertParams = (h.b_2) dialogBuilder.d;
                    alertParams.d = string;
                    alertParams.t = imageView;
                    dialogBuilder.l(android.R.string.ok, null);
                    dialogBuilder.h();
                    return;
                }
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                SaveSlotEntry preview = (SaveSlotEntry) payload;
                g4.h_2.e(mainActivity, "this$0");
                g4.h_2.e(preview, "$preview");
                mainActivity.showSnapshotPreviewDialog(preview);
                return;
            case 2:
                SettingsActivity activity = (SettingsActivity) target;
                MaterialButton materialButton = (MaterialButton) payload;
                List list = SettingsActivity.ENTRIES;
                // With no image file, handling is passed to onHddImageMissing and nothing is read.
                File hddImage = activity.hddImageFile();
                if (hddImage == null) {
                    activity.onHddImageMissing(materialButton);
                    return;
                }
                Object result;
                // Any Throwable from reading, Errors included, stays in this handler and ends up
                // in the failure branch below.
                try {
                    result = FileUtils.readHddInfo(hddImage);
                } catch (Throwable e) {
                    result = p5.d_2.m(e);
                }
                Throwable failure = r3.f_2.a(result);
                if (failure != null) {
                    TextView statusView = activity.tvHddToolsStatus;
                    if (statusView != null) {
                        String message = failure.getMessage();
                        // If the failure has no message, the image path is shown instead. The
                        // action button is then disabled.
                        statusView.setText(activity.getString(R.string.settings_hdd_status_error, message == null ? hddImage.getAbsolutePath() : message));
                        materialButton.setEnabled(false);
                        return;
                    }
                    g4.h_2.i("tvHddToolsStatus");
                    throw null;
                }
                HddInfo hddInfo = (HddInfo) result;
                // When exceedsSizeLimit is false, no layout is offered.
                if (!hddInfo.exceedsSizeLimit()) {
                    activity.onNoHddLayouts(materialButton);
                    return;
                }
                boolean hasLayouts = hddInfo.exceedsSizeLimit();
                z3.a_2 options = HddLayout.ENTRIES;
                Collection available;
                if (!hasLayouts) {
                    available = s3.q_2.b;
                } else {
                    ArrayList arrayList = new ArrayList();
                    available = arrayList;
                    b5.f_2 it = new b5.f_2(3, options);
                    while (it.hasNext()) {
                        Object next = it.next();
                        // Only AVAILABLE layouts decide whether the picker opens. The picker
                        // itself lists every layout.
                        if (FileUtils.layoutState(hddInfo, (HddLayout) next) == HddLayoutState.AVAILABLE) {
                            arrayList.add(next);
                        }
                    }
                }
                if (s3.h_2.w0(available).isEmpty()) {
                    activity.onNoHddLayouts(materialButton);
                    return;
                }
                ArrayList list2 = new ArrayList(s3.j.d0(options, 10));
                b5.f_2 it2 = new b5.f_2(3, options);
                while (it2.hasNext()) {
                    HddLayout layout = (HddLayout) it2.next();
                    int labelRes;
                    // The ordinal maps to a label. A new HddLayout constant without a case here
                    // throws.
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
                            throw new k1.w_2();
                    }
                    String string2 = activity.getString(labelRes);
                    g4.h_2.d(string2, "getString(...)");
                    HddLayoutState state = FileUtils.layoutState(hddInfo, layout);
                    if (state != HddLayoutState.AVAILABLE) {
                        // An unavailable layout keeps its name and gets its state label added.
                        string2 = activity.getString(R.string.settings_hdd_layout_unavailable_format, string2, activity.getString(SettingsActivity.stateLabelRes(state)));
                        g4.h_2.b(string2);
                    }
                    list2.add(string2);
                }
                String[] labels = (String[]) list2.toArray(new String[0]);
                float density = activity.getResources().getDisplayMetrics().density;
                // The holder is created before the buttons so each button's listener can reach the
                // dialog. It is filled once the dialog is created.
                g4.p_2 dialogReference = new g4.p_2();
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(1);
                // 20dp sides and 12dp top: density 3.0 gives 60px and 36px.
                int padding = (int) (20 * density);
                linearLayout.setPadding(padding, (int) (12 * density), padding, 0);
                int length = labels.length;
                // `index` follows the iteration order of `options`, so each button passes the
                // position of the layout it shows.
                int index = 0;
                for (int i = 0; i < length; i++) {
                    String label = labels[i];
                    Context buttonContext = activity;
                    MaterialButton materialButton2 = new MaterialButton(buttonContext, null, R.attr.materialButtonOutlinedStyle);
                    materialButton2.setText(label);
                    materialButton2.setAllCaps(false);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.bottomMargin = (int) (8 * density);
                    materialButton2.setLayoutParams(layoutParams);
                    materialButton2.setOnClickListener(new DiskLayoutPickListener(dialogReference, options, index, hddInfo, activity, hddImage, materialButton));
                    linearLayout.addView(materialButton2);
                    index++;
                }
                d3.b_2 builder = new d3.b_2(activity, R.style.ThemeOverlay_Xaniteog_RoundedDialog);
                builder.m(R.string.settings_hdd_layout_pick_title);
                h.b_2 alertParams2 = (h.b_2) builder.d;
                alertParams2.t = linearLayout;
                builder.k(android.R.string.cancel, null);
                Dialog create = builder.c();
                dialogReference.b = create;
                create.show();
                return;
            case 3:
                SetupWizardActivity.StorageSlotPicker picker = (SetupWizardActivity.StorageSlotPicker) target;
                ShortcutSlot slot = (ShortcutSlot) payload;
                // Slot ordinals 0–2 map to the three launchers. Any further slot throws.
                int ordinal = slot.ordinal();
                k1.r_2 launcher;
                if (ordinal == 0) {
                    launcher = picker.primaryLauncher;
                } else if (ordinal == 1) {
                    launcher = picker.secondaryLauncher;
                } else if (ordinal == 2) {
                    launcher = picker.tertiaryLauncher;
                } else {
                    throw new k1.w_2();
                }
                launcher.a(new String[]{"*/*"});
                return;
            case 4:
                h.f_2 dialog = (h.f_2) target;
                XboxDashboardActivity dashboard = (XboxDashboardActivity) payload;
                int dashboardInit = XboxDashboardActivity.CLASS_INIT;
                g4.h_2.e(dialog, "$dialog");
                g4.h_2.e(dashboard, "this$0");
                dialog.dismiss();
                // setup_complete is cleared before the wizard starts. finish() then removes the
                // dashboard from the back stack.
                dashboard.getSharedPreferences("xaniteog_prefs", 0).edit().putBoolean("setup_complete", false).apply();
                dashboard.startActivity(new Intent(dashboard, SetupWizardActivity.class));
                dashboard.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                dashboard.finish();
                return;
            case 5:
                GameEntry2 entry = (GameEntry2) target;
                String game = (String) payload;
                g4.h_2.e(game, "$game");
                GameClickHandler clickHandler = entry.clickHandler;
                // With no handler set, the click is ignored.
                if (clickHandler != null) {
                    clickHandler.onGameClick(game);
                    return;
                }
                return;
            default:
                g4.p_2 dialogRef = (g4.p_2) target;
                f4.a_2 action = (f4.a_2) payload;
                int emulatorInit = XeniaEmulatorActivity.CLASS_INIT;
                g4.h_2.e(dialogRef, "$dialog");
                g4.h_2.e(action, "$action");
                Object dialogObject = dialogRef.b;
                // The dialog must be stored in the holder before this button can be clicked, or
                // this throws.
                if (dialogObject == null) {
                    g4.h_2.i("dialog");
                    throw null;
                }
                ((h.f_2) dialogObject).dismiss();
                // The dialog is dismissed before the action runs.
                action.a();
                return;
        }
    }
}
