/*
 * Handles the setup wizard's clicks, with the action field picking the case. Action 0 builds a
 * language picker dialog with one row per supported locale, action 1 moves the pager back a page,
 * and any other action moves it forward or, on the last page, completes setup. Completing setup
 * saves a flag, disables the continue button, and either takes a window snapshot and finishes at
 * once or fades out every child of the setup root before finishing through an IntroListener.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class SetupWizardClickListener implements View.OnClickListener {
    public final int action;
    public final SetupWizardActivity activity;

    public SetupWizardClickListener(SetupWizardActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int currentAction = action;
        SetupWizardActivity setupWizardActivity = activity;
        // Used only by the card-animation loop of the finishing path.
        int index = 0;
        switch (currentAction) {
            case 0:
                Activity hostActivity = this.activity;
                // The saved locale code decides which row shows the check mark and is passed on to
                // each row's listener.
                String currentLocale = LocaleManager.getSavedLocale(hostActivity);
                View pickerView = hostActivity.getLayoutInflater().inflate(R.layout.dialog_language_picker, null);
                ViewGroup languageList = (LinearLayout) pickerView.findViewById(R.id.language_list);
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(hostActivity, 0);
                dialogBuilder.setView(pickerView);
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                // The dialog is created before the rows so each row's ActionClickListener can be
                // given it.
                Dialog dialog = dialogBuilder.create();
                for (LocaleOption locale : (List<LocaleOption>) LocaleManager.SUPPORTED_LOCALES) {
                    View row = hostActivity.getLayoutInflater().inflate(R.layout.item_language_option, languageList, false);
                    // The badge is the code before "-r", uppercased: "pt-rBR" gives "PT", and a
                    // code without "-r" such as "en" is used whole, giving "EN".
                    String upperCase = StringsKt.substringBefore(locale.code, "-r", locale.code).toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                    ((TextView) row.findViewById(R.id.language_badge)).setText(upperCase);
                    ((TextView) row.findViewById(R.id.language_native)).setText(locale.displayName);
                    ((TextView) row.findViewById(R.id.language_english)).setText(locale.englishName);
                    // INVISIBLE rather than GONE keeps the check mark's space in rows that are not
                    // the saved locale.
                    row.findViewById(R.id.language_check).setVisibility(locale.code.equals(currentLocale) ? View.VISIBLE : View.INVISIBLE);
                    row.setOnClickListener(new ActionClickListener(dialog, locale, currentLocale, hostActivity, 2));
                    languageList.addView(row);
                }
                dialog.show();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(setupWizardActivity, "this$0");
                ViewPager2 pager = setupWizardActivity.pager;
                if (pager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pager");
                    throw null;
                }
                int currentItem = pager.getCurrentItem();
                // On the first page, index 0, a back click does nothing.
                if (currentItem > 0) {
                    ViewPager2 backPager = setupWizardActivity.pager;
                    if (backPager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("pager");
                        throw null;
                    }
                    backPager.setCurrentItem(currentItem - 1);
                    return;
                }
                return;
            default:
                ViewPager2 nextPager = setupWizardActivity.pager;
                if (nextPager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pager");
                    throw null;
                }
                int nextItem = nextPager.getCurrentItem();
                // Pages 0 to 3 advance by one, so page 2 goes to page 3; a click on page 4 or
                // later completes setup instead.
                if (nextItem < 4) {
                    ViewPager2 advancePager = setupWizardActivity.pager;
                    if (advancePager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("pager");
                        throw null;
                    }
                    advancePager.setCurrentItem(nextItem + 1);
                    return;
                }
                // The completion flag is written before any animation, so it is saved even if the
                // exit later stops early.
                setupWizardActivity.getPrefs().edit().putBoolean("setup_complete", true).apply();
                View continueButton = setupWizardActivity.continueButton;
                if (continueButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnContinue");
                    throw null;
                }
                // Disabling the button stops further clicks from starting the exit a second time.
                continueButton.setEnabled(false);
                View setupRoot = setupWizardActivity.findViewById(R.id.setup_root);
                Intrinsics.checkNotNullExpressionValue(setupRoot, "findViewById(...)");
                ViewGroup root = (ViewGroup) setupRoot;
                IntroListener introListener = new IntroListener(0, setupWizardActivity);
                // FileUtils.transitionPending is set on both exit paths, before either the
                // snapshot or the animation.
                FileUtils.transitionPending = true;
                // Collects the root's direct children in order; only these top-level views are
                // animated.
                IntRange childRange = RangesKt.until(0, root.getChildCount());
                ArrayList children = new ArrayList(root.getChildCount());
                Iterator iterator = childRange.iterator();
                while (iterator.hasNext()) {
                    children.add(root.getChildAt((Integer) iterator.next()));
                }
                Collection cards = children;
                // A root with zero width has not been laid out, so animation is skipped just as
                // when there are no children.
                if (cards.isEmpty() || root.getWidth() <= 0) {
                    // No cards to animate: keep a snapshot of the current window and finish right away
                    Bitmap oldSnapshot = FileUtils.snapshot;
                    // Any earlier snapshot is recycled and cleared before a new one is taken, so
                    // at most one is held.
                    if (oldSnapshot != null) {
                        oldSnapshot.recycle();
                    }
                    FileUtils.snapshot = null;
                    View decorView = setupWizardActivity.getWindow().getDecorView();
                    Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
                    // Bitmap.createBitmap throws on zero dimensions, so an unmeasured window gets
                    // no snapshot and finishes directly.
                    if (decorView.getWidth() > 0 && decorView.getHeight() > 0) {
                        Bitmap screenshot;
                        try {
                            screenshot = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
                        } catch (OutOfMemoryError e) {
                            introListener.onFinished();
                            return;
                        }
                        Intrinsics.checkNotNull(screenshot);
                        Canvas canvas = new Canvas(screenshot);
                        decorView.draw(canvas);
                        FileUtils.snapshot = screenshot;
                        // The snapshot's capture time is stored on the uptime clock alongside it.
                        FileUtils.snapshotTime = SystemClock.uptimeMillis();
                    }
                    introListener.onFinished();
                    return;
                }
                // 16 dp in pixels; at density 2.0 the cards slide down 32 px.
                float offset = setupWizardActivity.getResources().getDisplayMetrics().density * 16.0f;
                // The counter starts at the number of cards and is shared by every card's end
                // action, which also receives introListener.
                Ref.IntRef pendingIntroCards = new Ref.IntRef();
                pendingIntroCards.element = cards.size();
                ArrayList cardList = (ArrayList) cards;
                int size = cardList.size();
                while (index < size) {
                    Object card = cardList.get(index);
                    index++;
                    View child = (View) card;
                    TaskRunnable taskRunnable = new TaskRunnable(pendingIntroCards, setupWizardActivity, introListener, 6);
                    // Each card fades to transparent and slides down over 300 ms, then runs its
                    // TaskRunnable.
                    child.animate().alpha(0.0f).translationY(offset).setDuration(300L).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(taskRunnable).start();
                }
                return;
        }
    }
}
