/*
 * Helpers for Robolectric tests of the Xbox Live screens. They provide depth-first searches for a
 * view by exact text or by type, a bounded wait that advances the main looper, and typing into the
 * latest dialog. Both searches check the root before its children and return the first match in
 * child order; row limits a search to the direct children of a container.
 */
package Ali.Xanite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps shared by the tests of area F's screens: find views by text, wait, answer dialogs. */
final class XboxLiveTestSupport {
    private XboxLiveTestSupport() {
    }

    /** The first TextView under root whose text is exactly text, or null. */
    static TextView findText(View root, String text) {
        // The whole text is compared, so a prefix or a substring does not match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The child of container that holds the title. */
    static ViewGroup row(ViewGroup container, String title) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // A child counts as the row if the title text appears anywhere inside it, and the
            // first such child wins. When none matches, the test fails instead of getting null.
            if (findText(container.getChildAt(i), title) != null) {
                return (ViewGroup) container.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Runs the main looper, in 50 ms steps, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // Runs at most 200 rounds of a 50 ms sleep plus 50 ms of looper time, about 10 s of each.
        // The sleep lets other threads make progress, and idling runs whatever they posted back to
        // the main thread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being ignored.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more, so a wait that ran out fails with timed out.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Types text into the open gamertag dialog and confirms it. */
    static void enterGamertag(String text) {
        // Idling first lets a dialog opened by the preceding click show before it is looked up.
        // Idling afterwards lets the positive button's handler finish.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = latestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        // Returns null if no dialog has been shown, and the cast throws if the latest dialog is
        // not an AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
