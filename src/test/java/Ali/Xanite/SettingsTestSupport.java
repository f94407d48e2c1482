/*
 * Base class for the settings screen tests: it resets shared state before each test, opens
 * SettingsActivity through Robolectric and offers steps that drive it the way a user would. Every
 * step that clicks something then idles the main looper, so posted work, dialogs and toasts have
 * run before the test asserts. The dialog helpers always act on the latest dialog Robolectric
 * recorded, so the order of taps decides which dialog a call reaches. Pickers are answered by
 * taking the next activity started for result and feeding a result back to the activity.
 */
package Ali.Xanite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.green.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Shared steps of the settings screen tests: open it, answer its dialogs and pickers. */
@RunWith(RobolectricTestRunner.class)
public abstract class SettingsTestSupport {
    /**
     * Captured when the test instance is built so tearDown can restore a default locale that a
     * test changed.
     */
    private final Locale startLocale = Locale.getDefault();
    SharedPreferences prefs;
    ActivityController<SettingsActivity> controller;
    SettingsActivity activity;

    @Before
    public void setUp() {
        // The preferences file the tests seed and check; mode 0 is Context.MODE_PRIVATE.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("xaniteog_prefs", 0);
        // Clears the static snapshot so one test's value can't leak into the next.
        FileUtils.snapshot = null;
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so a capture it started never outlives it.
        DebugLog.stopCapture();
        Locale.setDefault(startLocale);
    }

    SettingsActivity open() {
        // setup() takes the activity through create, start and resume so its views exist; idle
        // then runs what those steps posted.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets worker threads finish, running what they post to the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling in between so results
        // the worker posts to the main thread get delivered. The final assert fails with "timed
        // out" if done is still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static View withText(View root, String text) {
        // Depth-first search for the first TextView, buttons included, whose text equals text
        // exactly; returns null when nothing in the tree matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", latest);
        // The cast fails if the latest dialog is not an appcompat AlertDialog.
        return (AlertDialog) latest;
    }

    static String dialogTitle() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int which) {
        // which is one of the DialogInterface BUTTON_ constants.
        dialog().getButton(which).performClick();
        idle();
    }

    /** Clicks the button in the latest dialog's own view that shows text. */
    static void choose(String text) {
        // Searches the whole decor view, so list rows and custom views inside the dialog are
        // found, not only its buttons.
        View button = withText(dialog().getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        idle();
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Answers the picker the last tap opened. */
    void answerPicker(Intent data) {
        // Each call removes the oldest unanswered request, so pickers are answered in the order
        // they were opened.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker opened", request);
        // Replies with the request's own intent so the activity's result handler matches it; the
        // result is always RESULT_OK.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** A folder of the host's shared storage, served by the documents provider stand-in. */
    static File sharedFolder(String name) {
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        // Registers the documents provider under its authority so the tree URIs built by tree()
        // resolve to files in this folder.
        info.authority = documents.FolderDocumentsProvider.AUTHORITY;
        Robolectric.buildContentProvider(documents.FolderDocumentsProvider.class).create(info);
        // mkdirs creates the folder and its parents under external storage and leaves an existing
        // one as it is.
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    static Intent tree(File dir) {
        return new Intent().setData(documents.FolderDocumentsProvider.treeUri(dir));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
