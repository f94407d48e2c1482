/*
 * Runs one posted callback, chosen by kind, which casts the shared target to the class that kind
 * expects and acts on it. Most kinds finish in a single pass. Kind 8 keeps the calling thread
 * pulling tasks from a runner until none is left. Kind 16 reposts itself on every animation frame
 * until one of its checks clears running. Kind 14 drains a RecyclerView item animator's pending
 * removals, moves, changes and additions: removals start at once, and the later groups wait for
 * the durations of the earlier ones.
 */
package Ali.Xanite;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import autoscroll.FlingTask;
import autoscroll.ScrollState;
import concurrent.Task;
import concurrent.TaskQueue;
import concurrent.TaskRunner;
import core.ViewCompat;
import customview.DragHelper;
import fragment.DismissTask;
import fragment.ObserverTask;
import fragment.VisibilityTask;
import recycler.AnimRunnable;
import recycler.ChangeInfo;
import recycler.DefaultItemAnimator;
import recycler.ExpandAnimator;
import recycler.ItemAnimator;
import recycler.MoveInfo;
import recycler.RemoveAnimatorListener;
import recycler.ViewHolder;
import sheet.SheetTask;
import support.GameLauncher;
import tasks.PendingTask;
import widget.ActionMenuPresenter;
import widget.ClearHighlightTask;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

// Library callbacks that the app's build had merged into DispatchTask (kinds 4 to 18: AndroidX
// fragment, RecyclerView, AppCompat, Material, OkHttp task-runner and coroutine internals, which
// no app code constructs). Kept verbatim, out of the build; the app uses kinds 0 to 3.
final class DispatchTaskLibraryKinds {
    /**
     * Every case returns before the switch ends, except kind 8, whose loop leaves only by
     * returning when no task is left or by a thrown failure. Each case casts target to the class
     * it expects, so a kind paired with a target of another class fails with ClassCastException
     * before doing anything.
     */
    public final void run() {
        switch (kind) {
            case 4:
                PendingTask pt = (PendingTask) target;
                // Cleared before flush() so that a request arriving during the flush can schedule
                // a new run.
                pt.scheduled = false;
                pt.flush();
                return;
            case 5:
                DismissTask dt = (DismissTask) target;
                // The listener runs with the dialog stored next to it in the same task object.
                // Neither is checked here, so both must be set before the task is posted.
                dt.dismissListener.onDismiss(dt.dialog);
                return;
            case 6:
                ObserverTask ot = (ObserverTask) target;
                // With a null observer this case does nothing. Otherwise getHost() is called and
                // its return value is dropped.
                if (ot.observer != null) {
                    ot.getHost();
                }
                return;
            case 7:
                ((VisibilityTask) target).setExpanded(true);
                return;
            case 8:
                // Worker loop: the thread keeps taking tasks until awaitTaskToRun, called under
                // the runner's lock, returns null.
                while (true) {
                    // The runner is read again from target on every pass. Synchronizing on it
                    // means awaitTaskToRun always runs while this thread holds the runner's
                    // monitor.
                    TaskRunner tq = (TaskRunner) target;
                    Task task;
                    synchronized (tq) {
                        task = tq.awaitTaskToRun();
                    }
                    // A null task is the normal way out: the thread returns and stops serving the
                    // runner. A non-null task is run below, and then the loop asks for another.
                    if (task == null) {
                        return;
                    }
                    TaskQueue queue = task.queue;
                    // A task handed out by the runner must belong to a queue.
                    Intrinsics.checkNotNull(queue);
                    TaskRunner executor = (TaskRunner) target;
                    // Logging is checked once per task. A traceStart of -1 is never read when
                    // tracing is off.
                    boolean logTrace = TaskRunner.logger.isLoggable(Level.FINE);
                    long traceStart;
                    if (logTrace) {
                        traceStart = System.nanoTime();
                        GameLauncher.log(task, queue, "starting");
                    } else {
                        traceStart = -1L;
                    }
                    try {
                        // TaskRunner.a is given both the runner and the task. When it returns
                        // normally, control falls through to the finished log and then to the next
                        // iteration.
                        TaskRunner.a(executor, task);
                    } catch (Throwable t) {
                        // Hand the loop to a fresh thread before propagating the failure
                        try {
                            ((ThreadPoolExecutor) executor.backend.b).execute(this);
                            // The replacement worker is submitted before the rethrow, so the
                            // runner does not lose a thread to the failure. The finally block logs
                            // the duration before the exception leaves.
                            throw t;
                        } finally {
                            if (logTrace) {
                                GameLauncher.log(task, queue, "failed a run in ".concat(GameLauncher.formatNanos(System.nanoTime() - traceStart)));
                            }
                        }
                    }
                    // Reached only after a normal return, so each task logs exactly one outcome,
                    // finished or failed. Both durations are measured from the same traceStart.
                    if (logTrace) {
                        GameLauncher.log(task, queue, "finished run in ".concat(GameLauncher.formatNanos(System.nanoTime() - traceStart)));
                    }
                }
            case 9:
                // The highlight is set to null before drawableStateChanged, so the state refresh
                // already sees it cleared.
                ClearHighlightTask chv = (ClearHighlightTask) target;
                chv.highlight = null;
                chv.drawableStateChanged();
                return;
            case 10:
                SearchView.SearchAutoComplete ac = (SearchView.SearchAutoComplete) target;
                if (ac.g) {
                    ((InputMethodManager) ac.getContext().getSystemService("input_method")).showSoftInput(ac, 0);
                    // The flag is reset only after the keyboard request. One post therefore shows
                    // the keyboard at most once, and later runs do nothing until the flag is set
                    // again.
                    ac.g = false;
                }
                return;
            case 11:
                Toolbar tb = (Toolbar) target;
                ActionMenuView amv = tb.b;
                // Either link in the chain may be null, and in that case this case returns without
                // doing anything.
                if (amv != null) {
                    ActionMenuPresenter p = amv.u;
                    if (p != null) {
                        p.l();
                    }
                }
                return;
            case 12:
                TextInputLayout til = (TextInputLayout) target;
                View btn = til.d.h;
                btn.performClick();
                // After the programmatic click, jumpDrawablesToCurrentState makes the button's
                // drawables show their final state at once instead of animating toward it.
                btn.jumpDrawablesToCurrentState();
                return;
            case 13:
                ExpandAnimator exp = (ExpandAnimator) target;
                ValueAnimator anim = exp.animator;
                int phase = exp.state;
                // State 1 cancels the running animation first. States 1 and 2 both reverse from
                // the current animated value to 0 over 500 ms and move to state 3, which avoids a
                // visual jump. Other states do nothing.
                if (phase == 1) {
                    anim.cancel();
                    exp.state = 3;
                    // getAnimatedValue is cast to Float, so the animator must have been set up
                    // with float values. State 2 makes the same read.
                    anim.setFloatValues(((Float) anim.getAnimatedValue()).floatValue(), 0.0f);
                    anim.setDuration(500);
                    anim.start();
                } else if (phase == 2) {
                    exp.state = 3;
                    anim.setFloatValues(((Float) anim.getAnimatedValue()).floatValue(), 0.0f);
                    anim.setDuration(500);
                    anim.start();
                }
                return;
            case 14: {
                RecyclerView rv = (RecyclerView) target;
                // With no item animator the whole block is skipped, and only m0 is reset below.
                ItemAnimator anim2 = rv.L;
                if (anim2 != null) {
                    DefaultItemAnimator dia = (DefaultItemAnimator) anim2;
                    // One duration drives all the staging. It is the delay for moves and changes,
                    // and the first part of the delay for additions.
                    long duration = dia.mRemoveDuration;
                    ArrayList removals = dia.mPendingRemovals;
                    // Emptiness is sampled once, up front. Each list is cleared when its group is
                    // handled, so the later delay choices must use these flags rather than the
                    // lists.
                    boolean removalsEmpty = removals.isEmpty();
                    ArrayList moves = dia.mPendingMoves;
                    boolean movesEmpty = moves.isEmpty();
                    ArrayList changes = dia.mPendingChanges;
                    boolean changesEmpty = changes.isEmpty();
                    ArrayList additions = dia.mPendingAdditions;
                    boolean additionsEmpty = additions.isEmpty();
                    // Nothing is posted when all four pending lists are empty, but m0 is still
                    // cleared below.
                    if (!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                        for (Object removal : removals) {
                            ViewHolder holder = (ViewHolder) removal;
                            View itemView = holder.itemView;
                            ViewPropertyAnimator animator = itemView.animate();
                            dia.mRemoveAnimations.add(holder);
                            // Removals start at once. Every holder is recorded in
                            // mRemoveAnimations before its fade starts.
                            animator.setDuration(duration).alpha(0.0f).setListener(new RemoveAnimatorListener(dia, holder, animator, itemView)).start();
                        }
                        // Cleared only after every fade has been started, so each pending removal
                        // is animated exactly once.
                        removals.clear();
                        if (!movesEmpty) {
                            // The batch is copied before the pending list is cleared, so the
                            // runnable owns its own list while the pending list refills.
                            ArrayList ml = new ArrayList();
                            ml.addAll(moves);
                            dia.mMovesList.add(ml);
                            moves.clear();
                            // The third argument is 0 for moves, 1 for changes and 2 for
                            // additions, matching the list each runnable is given.
                            Runnable moveAnim = new AnimRunnable(dia, ml, 0);
                            // Moves wait for the removal duration only when removals are running.
                            // Otherwise they start now.
                            if (!removalsEmpty) {
                                // The delayed runnable is posted on the first item's view, which
                                // is present because the list was not empty.
                                View itemView = ((MoveInfo) ml.get(0)).holder.itemView;
                                WeakHashMap tags = ViewCompat.a;
                                itemView.postOnAnimationDelayed(moveAnim, duration);
                            } else {
                                moveAnim.run();
                            }
                        }
                        // Changes follow the same rule as moves and start alongside them, so moves
                        // and changes overlap instead of running one after the other. The delayed
                        // post goes on the old holder's view of the first change.
                        if (!changesEmpty) {
                            ArrayList cl = new ArrayList();
                            cl.addAll(changes);
                            dia.mChangesList.add(cl);
                            changes.clear();
                            Runnable changeAnim = new AnimRunnable(dia, cl, 1);
                            if (!removalsEmpty) {
                                View itemView = ((ChangeInfo) cl.get(0)).oldHolder.itemView;
                                WeakHashMap tags = ViewCompat.a;
                                itemView.postOnAnimationDelayed(changeAnim, duration);
                            } else {
                                changeAnim.run();
                            }
                        }
                        if (!additionsEmpty) {
                            ArrayList al = new ArrayList();
                            al.addAll(additions);
                            dia.mAdditionsList.add(al);
                            additions.clear();
                            Runnable addAnim = new AnimRunnable(dia, al, 2);
                            // Additions start at once only when nothing else was pending. Any
                            // other group makes them wait.
                            if (!removalsEmpty || !movesEmpty || !changesEmpty) {
                                // Each group that was empty contributes 0. Example: no removals,
                                // move 250 ms and change 200 ms make additions wait 250 ms.
                                long startDelay = removalsEmpty ? 0 : duration;
                                long moveDelay = movesEmpty ? 0 : dia.mMoveDuration;
                                long changeDelay = changesEmpty ? 0 : dia.mChangeDuration;
                                // Additions wait for the removals, then the longer of moves and
                                // changes. Example: remove 120 ms, move 250 ms, change 200 ms
                                // gives 120 + 250 = 370 ms.
                                long addDelay = startDelay + Math.max(moveDelay, changeDelay);
                                View itemView = ((ViewHolder) al.get(0)).itemView;
                                WeakHashMap tags = ViewCompat.a;
                                itemView.postOnAnimationDelayed(addAnim, addDelay);
                            } else {
                                addAnim.run();
                            }
                        }
                    }
                }
                // Cleared whether or not an animator exists, so the next batch can be posted.
                rv.m0 = false;
                return;
            }
            case 15:
                ((StaggeredGridLayoutManager) target).E0();
                return;
            case 16:
                FlingTask ft = (FlingTask) target;
                ClearHighlightTask rvv = ft.recyclerView;
                ScrollState scroller = ft.scroller;
                // A stopped task returns without reposting, and that is what ends the frame loop.
                if (!ft.running) return;
                // The first run sets the time baselines. lastTime stays -1 so the timeout check
                // below does not fire until it is set.
                if (ft.first) {
                    // The flag is cleared so these baselines are set on the first run only, not on
                    // every frame.
                    ft.first = false;
                    long ts = AnimationUtils.currentAnimationTimeMillis();
                    scroller.startTime = ts;
                    scroller.lastTime = -1;
                    scroller.lastTimeOut = ts;
                    scroller.progress = 0.5f;
                }
                // Stops once duration has passed since lastTime.
                if (scroller.lastTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.lastTime + scroller.duration) {
                    ft.running = false;
                    return;
                }
                // Scrolling continues only while isFinished() returns true. A false result stops
                // the loop here, with no repost.
                if (!ft.isFinished()) {
                    ft.running = false;
                    return;
                }
                if (ft.sentToCancel) {
                    ft.sentToCancel = false;
                    // Down time and event time are both now, so the cancel event is a zero-length
                    // gesture at 0, 0 with no meta state.
                    long uptime = SystemClock.uptimeMillis();
                    // Action 3 is ACTION_CANCEL. It makes the view drop any gesture in progress
                    // before scrolling is driven from here.
                    MotionEvent me = MotionEvent.obtain(uptime, uptime, 3, 0.0f, 0.0f, 0);
                    rvv.onTouchEvent(me);
                    // MotionEvent.obtain hands out pooled objects, so the event is recycled right
                    // after the view has handled it.
                    me.recycle();
                }
                // lastTimeOut is the base for the elapsed time, so zero means the timing was never
                // started.
                if (scroller.lastTimeOut == 0L) {
                    throw new RuntimeException("Cannot compute scroll delta before calling start()");
                }
                long currentTime = AnimationUtils.currentAnimationTimeMillis();
                float value = scroller.interpolate(currentTime);
                // This parabola is 0 at value 0 and 1 and peaks at 1 at value 0.5, so speed ramps
                // up then down. Example: value 0.25 gives 0.75.
                float ramp = (-4.0f * value * value) + (4.0f * value) + 0.0f;
                // elapsed is measured from the previous frame, and lastTimeOut moves to now. Each
                // frame therefore scrolls only for the time since the last one.
                long elapsed = currentTime - scroller.lastTimeOut;
                scroller.lastTimeOut = currentTime;
                // Example: ramp 1, 16 ms elapsed and interval 0.5 gives 8. The cast truncates, so
                // small steps can round to 0.
                int scrollAmount = (int) (ramp * elapsed * scroller.interval);
                // A scrollAmount of 0 still reaches the repost below, so the loop keeps running
                // through frames where the ramp is near its ends.
                ft.listView.scrollListBy(scrollAmount);
                WeakHashMap tags = ViewCompat.a;
                // Reposts for the next animation frame until one of the checks above clears
                // running.
                rvv.postOnAnimation(this);
                return;
            case 17: {
                SheetTask sk = (SheetTask) target;
                // Cleared first so that a new request made during this run can post again.
                sk.pending = false;
                BottomSheetBehavior sb = (BottomSheetBehavior) sk.sheet;
                // During a drag, settle gets the requested state. Otherwise the behavior's C is
                // called with that state only when N equals 2, and any other N leaves the sheet as
                // it is.
                DragHelper vdh = sb.O;
                if (vdh != null && vdh.isDragging()) {
                    sk.settle(sk.state);
                } else if (sb.N == 2) {
                    sb.C(sk.state);
                }
                return;
            }
            // Every kind without its own case lands here, so any such kind needs a DragHelper
            // target, which is reset with 0.
            default:
                ((DragHelper) target).reset(0);
                return;
        }
    }
}
