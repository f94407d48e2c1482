/*
 * Runs an Xbox 360 game in a full-screen activity. A loading spinner is shown first, and a
 * coroutine on the activity's lifecycle scope builds the real screen. The core is started when the
 * surface exists and stopped in onDestroy. pendingDialog is the hub for the menu and the guest's
 * message-box and keyboard prompts: while it is set, the swipe recogniser gets no touches, a new
 * surface does not resume the core, and the menu will not open. Each prompt answers the core once,
 * and only while emulatorController is still running.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import emulator.EmulatorController;
import fenlefen.compose.Emulator;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Runs an Xbox 360 game: the launch steps (EmulatorLaunchContinuation type 0) build the game
 * surface, the on-screen pad and the HUD; the core's prompts are polled (PromptPoller) and shown
 * as dialogs; a swipe up or the pad's MENU opens the in-game menu.
 */
public final class XeniaEmulatorActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /** The absolute path of the game to run. */
    public static final String EXTRA_X360_PATH = "Ali.Xanite.extra.X360_PATH";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final EmulatorController emulatorController = new EmulatorController();
    /** Polls the core's prompts, from 250 ms after the game frame shows. */
    public final Runnable promptPoller = new PromptPoller(this);
    /** Updates the FPS label once a second while it exists. */
    public final Runnable fpsUpdater = new DispatchTask(3, this);
    public FrameLayout rootLayout;
    public GamepadView gamepadView;
    public ControllerInputListener controllerInput;
    public SwipeUpGestureRecognizer swipeDetector;
    public TextView fpsLabel;
    public PerfHud perfHud;
    /** The dialog on screen (in-game menu or a prompt), null when there is none. */
    public Dialog pendingDialog;
    public boolean touchControlsVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_X360_PATH);
        // Without a game path there is nothing to run, so the activity closes before it sets up
        // anything else.
        if (path == null) {
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(5894);
        // The FPS label setting is read here, before the launch steps run.
        emulatorController.showFps = getSharedPreferences("xaniteog_prefs", MODE_PRIVATE).getBoolean("show_fps", false);
        FrameLayout loading = new FrameLayout(this);
        loading.addView(new ProgressBar(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        setContentView(loading);
        // lifecycleScope is cancelled when the activity is destroyed, so the launch steps stop
        // with the screen.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new EmulatorLaunchContinuation(this, path, null, 0));
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        SwipeUpGestureRecognizer detector = swipeDetector;
        // A touch the recogniser consumes never reaches the views; while a dialog shows, every
        // touch goes through as normal.
        if (detector != null && pendingDialog == null && detector.onTouch(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        emulatorController.start(holder.getSurface());
        // A surface returning under an open dialog leaves the core paused; the dialog's closing
        // decides.
        if (pendingDialog == null && EmulatorController.getInstance().is_paused()) {
            EmulatorController.getInstance().resume();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Runs the same step that showInGameMenu runs before it opens the menu.
        new DispatchRunnable2(2, this).run();
    }

    @Override
    protected void onDestroy() {
        // Pending poller and FPS posts are dropped so they cannot run against a finished activity.
        mainHandler.removeCallbacks(promptPoller);
        mainHandler.removeCallbacks(fpsUpdater);
        if (perfHud != null) {
            perfHud.handler.removeCallbacks(perfHud.sampler);
        }
        // Dismissing the open dialog here runs its dismiss listener before the core is stopped.
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
        emulatorController.stop();
        super.onDestroy();
    }

    /** The in-game menu; the core is paused while it shows and resumes when it closes. */
    public final void showInGameMenu() {
        // Stops a second menu, or a menu over a prompt, from stacking on an open dialog.
        if (pendingDialog != null || isFinishing()) {
            return;
        }
        new DispatchRunnable2(2, this).run();
        // While the menu shows the recogniser gets no touches, so the swipe that opened it ends here.
        swipeDetector.reset();
        View menu = getLayoutInflater().inflate(R.layout.xenia_ingame_menu, null);
        // The button listeners are built before the dialog exists, so they read it through this
        // holder, which is filled in before show().
        Ref.ObjectRef<Dialog> dialogRef = new Ref.ObjectRef<>();
        menu.findViewById(R.id.xenia_menu_resume).setOnClickListener(v -> dialogRef.element.dismiss());
        menu.findViewById(R.id.xenia_menu_touch_controls).setOnClickListener(new ActionOnClickListener(6, dialogRef, new EmulatorMenuAction(this, 1)));
        menu.findViewById(R.id.xenia_menu_library).setOnClickListener(new ActionOnClickListener(6, dialogRef, new EmulatorMenuAction(this, 2)));
        menu.findViewById(R.id.xenia_menu_exit).setOnClickListener(new ActionOnClickListener(6, dialogRef, new EmulatorMenuAction(this, 3)));
        AlertDialog dialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.xenia_menu_title).setView(menu).create();
        dialog.setOnDismissListener(new DismissDispatchListener(this, 1));
        dialogRef.element = dialog;
        // Setting pendingDialog also blocks the swipe recogniser and the surface resume while the
        // menu is up.
        pendingDialog = dialog;
        dialog.show();
    }

    /** Shows a guest's message box; a button, or leaving the box, answers the core. */
    public static void showMessageBox(XeniaEmulatorActivity activity, Emulator.MessageBoxRequest request) {
        // A request with no buttons still gets a single OK, so the box can always be answered.
        String[] labels = request.buttons != null && request.buttons.length > 0
                ? request.buttons : new String[]{activity.getString(android.R.string.ok)};
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                .setTitle(request.title);
        // Up to three labels map to the positive, negative and neutral buttons as indices 0, 1 and
        // 2. Four or more are shown as a list instead, for example five labels give five rows.
        if (labels.length <= 3) {
            builder.setMessage(request.text);
            builder.setPositiveButton(labels[0], new MessageBoxClickListener(activity, request, 0));
            if (labels.length > 1) builder.setNegativeButton(labels[1], new MessageBoxClickListener(activity, request, 1));
            if (labels.length > 2) builder.setNeutralButton(labels[2], new MessageBoxClickListener(activity, request, 2));
        } else {
            builder.setItems(labels, new MessageBoxClickListener(activity, request, 3));
        }
        AlertDialog dialog = builder.create();
        // The dismiss handler is given the labels too, so closing the box without a button also
        // answers the core.
        dialog.setOnDismissListener(new DismissHandler(activity, new MessageBoxResultCallable(activity, request, labels), 2));
        activity.pendingDialog = dialog;
        dialog.show();
    }

    public final void submitMessageBoxResult(int id, int button) {
        // An answer that arrives after the core has stopped is dropped.
        if (emulatorController.running) {
            EmulatorController.getInstance().msgbox_submit(id, button);
        }
    }

    /** Shows a guest's keyboard request; OK returns the typed text, Cancel or leaving returns none. */
    public static void showKeyboardDialog(XeniaEmulatorActivity activity, Emulator.KeyboardRequest request) {
        // The flag is shared by both buttons and the dismiss action, so only the first of them
        // answers the core.
        Ref.BooleanRef answered = new Ref.BooleanRef();
        EditText field = new EditText(activity);
        field.setSingleLine(true);
        // A maxLength of 0 or less leaves the field unlimited.
        if (request.maxLength > 0) {
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(request.maxLength)});
        }
        field.setText(request.defaultText);
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle(request.title)
                .setMessage(request.description)
                .setView(field)
                .setPositiveButton(android.R.string.ok, new KeyboardDialogClickListener(answered, activity, request, field, 1))
                .setNegativeButton(android.R.string.cancel, new KeyboardDialogClickListener(answered, activity, request, field, 0))
                .create();
        dialog.setOnDismissListener(new DismissHandler(activity, new KeyboardRequestAction(answered, activity, request, field), 2));
        activity.pendingDialog = dialog;
        dialog.show();
    }

    /** Answers a keyboard request once: the field's text when accepted, no text otherwise. */
    public static void submitKeyboardText(Ref.BooleanRef answered, XeniaEmulatorActivity activity,
                                          Emulator.KeyboardRequest request, EditText field, boolean accepted) {
        // A second call, such as the dismiss that follows an OK click, returns here without
        // answering again.
        if (answered.element) {
            return;
        }
        // The request counts as answered even when the core is no longer running.
        answered.element = true;
        if (activity.emulatorController.running) {
            // A refused request sends null, not an empty string.
            EmulatorController.getInstance().keyboard_submit(request.id, accepted ? field.getText().toString() : null);
        }
    }
}
