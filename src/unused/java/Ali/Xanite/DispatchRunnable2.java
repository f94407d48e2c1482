/*
 * Runs one posted job chosen by i, casting obj to the type that job needs. Case 6 is one frame of
 * a spring animation loop: it advances each running SpringMotion by the elapsed time, clamps and
 * applies the value, and retires finished motions by nulling their slots. It then compacts the
 * list and posts the next Choreographer frame while motions remain. Case 7 loads emoji font
 * metadata and reports the result through the loader's callback under its lock; the other cases
 * settle lifecycle, fragment, side-sheet or text-field state in a step or two.
 */
package Ali.Xanite;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import activity.PendingWork;
import activity.RunnableSlot;
import callbacks.LoadCallback;
import collection.CompactMap;
import dragging.DragHelper;
import dynamics.AnimationLoop;
import dynamics.FrameCallbackAdapter;
import dynamics.ScaleChangeListener;
import dynamics.Spring;
import dynamics.SpringMotion;
import dynamics.SpringState;
import emoji.FontMetadataLoader;
import emulator.EmulatorController;
import endicons.ClearTextIconDelegate;
import endicons.DropdownIconDelegate;
import fonts.FontInfo;
import fragments.FragmentHost;
import fragments.FragmentRecord;
import fragments.FragmentRegistry;
import functions.Action;
import intrinsics.Intrinsics;
import listeners.AnimationEndListener;
import metadata.MetadataRepository;
import sheets.SettleTracker;
import support.ErrorLogger;
import support.MemoryMapper;
import typefaces.TypefaceFactory;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

// AndroidX and Material runnables that the app's build had merged into DispatchRunnable2 (kinds 3
// to 14 and the default: ProcessLifecycleOwner, ReportFullyDrawnExecutor, dynamicanimation,
// emoji2, Fragment, SideSheetBehavior, TextInputLayout end icons, CarouselLayoutManager). Kept
// verbatim, out of the build; the app uses kinds 0 to 2.
final class DispatchRunnable2LibraryKinds {
    public final void run() {
        switch (i) {
            case 3:
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) obj;
                LifecycleRegistry registry = owner.registry;
                // ON_PAUSE is sent only once no activity is resumed, and ON_STOP only after a
                // pause was sent and nothing is started, so ON_STOP is never dispatched ahead of
                // ON_PAUSE.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // The second check runs even when the first sent nothing, so a pause sent on an
                // earlier run lets this run send ON_STOP once startedCounter reaches 0.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                    return;
                }
                return;
            case 4:
                RunnableSlot slot = (RunnableSlot) obj;
                Runnable runnable = slot.runnable;
                // The slot is cleared only after the runnable returns. If it throws, the slot
                // keeps it. Anything stored into the slot during the run is overwritten with null.
                if (runnable != null) {
                    runnable.run();
                    slot.runnable = null;
                    return;
                }
                return;
            case 5:
                PendingWork.flush((PendingWork) obj);
                return;
            case 6:
                // One animation frame. uptimeMillis stamps each motion's frame time; uptimeMillis2
                // is only compared against delayed start times.
                AnimationLoop loop = (AnimationLoop) ((AnimationLoop) obj).dispatcher.loop;
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList arrayList = loop.callbacks;
                // Read separately from uptimeMillis, so the delay check may use a slightly later
                // time than the frame stamp.
                long uptimeMillis2 = SystemClock.uptimeMillis();
                // Indexed loop because finished motions are nulled in place rather than removed,
                // which keeps indices stable. Nulls are compacted after the loop when listDirty is
                // set.
                for (int i3 = 0; i3 < arrayList.size(); i3++) {
                    // A null entry is a slot already cleared by a finished motion; it is skipped
                    // until compaction.
                    SpringMotion motion = (SpringMotion) arrayList.get(i3);
                    if (motion != null) {
                        CompactMap delays = loop.delayedStartTimes;
                        Long l = (Long) delays.get(motion);
                        if (l != null) {
                            // Still waiting for its start delay
                            if (l >= uptimeMillis2) {
                                continue;
                            }
                            // The start time has passed, so the entry is dropped and not checked
                            // again on later frames.
                            delays.remove(motion);
                        }
                        long j = motion.lastFrameTime;
                        // A zero lastFrameTime marks the first frame after a start. It records the
                        // timestamp and applies the current value without advancing the spring.
                        if (j == 0) {
                            motion.lastFrameTime = uptimeMillis;
                            motion.applyValue(motion.value);
                        } else {
                            motion.lastFrameTime = uptimeMillis;
                            // The scale comes from the shared loop, not from the loop in obj.
                            float scale = SpringMotion.sharedLoop().durationScale;
                            // Elapsed time is divided by the animator duration scale: a 32 ms gap
                            // at scale 2.0 gives 16 ms. A scale of 0 makes elapsed 2147483647 ms.
                            long elapsed = scale == 0.0F ? 2147483647L : (long) ((uptimeMillis - j) / scale);
                            boolean finished;
                            // An end request skips the physics. Any pending target becomes the
                            // final position, the value jumps there with zero velocity, and the
                            // motion finishes.
                            if (motion.endRequested) {
                                float pending = motion.pendingPosition;
                                // Float.MAX_VALUE means no pending target.
                                if (pending != Float.MAX_VALUE) {
                                    motion.spring.finalPosition = pending;
                                    motion.pendingPosition = Float.MAX_VALUE;
                                }
                                motion.value = (float) motion.spring.finalPosition;
                                motion.velocity = 0.0F;
                                motion.endRequested = false;
                                finished = true;
                            } else {
                                if (motion.pendingPosition != Float.MAX_VALUE) {
                                    // Advance half the frame towards the old target, the rest towards the new one
                                    Spring spring = motion.spring;
                                    // With a 17 ms step each half is 8 ms; integer division drops
                                    // the odd millisecond.
                                    long half = elapsed / 2L;
                                    SpringState state = spring.advance(motion.value, motion.velocity, half);
                                    Spring spring2 = motion.spring;
                                    spring2.finalPosition = motion.pendingPosition;
                                    motion.pendingPosition = Float.MAX_VALUE;
                                    SpringState state2 = spring2.advance(state.value, state.velocity, half);
                                    motion.value = state2.value;
                                    motion.velocity = state2.velocity;
                                } else {
                                    // With no pending target the whole elapsed time is simulated
                                    // in one step towards the current finalPosition.
                                    SpringState state = motion.spring.advance(motion.value, motion.velocity, elapsed);
                                    motion.value = state.value;
                                    motion.velocity = state.velocity;
                                }
                                // Here maxValue is applied second: with minValue 10, maxValue 5
                                // and value 7 this gives 5, which the final clamp below turns into
                                // 10.
                                float clamped = motion.value = Math.min(motion.value = Math.max(motion.value, motion.minValue), motion.maxValue);
                                float velocity = motion.velocity;
                                Spring spring = motion.spring;
                                // Finished only when speed is under velocityThreshold and distance
                                // to finalPosition is under valueThreshold. The value then snaps
                                // exactly onto the target.
                                if (!(Math.abs(velocity) < spring.velocityThreshold) || !(Math.abs(clamped - (float) spring.finalPosition) < spring.valueThreshold)) {
                                    finished = false;
                                } else {
                                    motion.value = (float) motion.spring.finalPosition;
                                    motion.velocity = 0.0F;
                                    finished = true;
                                }
                            }
                            // Clamped again because the end-request path and the snap both take
                            // finalPosition unchecked. Max is applied last, so minValue wins if
                            // the bounds cross.
                            motion.value = (float) Math.min(motion.value, motion.maxValue);
                            float max = Math.max(motion.value, motion.minValue);
                            motion.value = max;
                            // applyValue receives the clamped value on every frame, including the
                            // frame on which the motion finishes.
                            motion.applyValue(max);
                            if (finished) {
                                ArrayList arrayList2 = motion.endListeners;
                                // Removal from the shared loop nulls the motion's slot and marks
                                // the list dirty instead of shrinking it mid-iteration. A reset
                                // lastFrameTime makes the next start count as a first frame.
                                motion.running = false;
                                AnimationLoop shared = SpringMotion.sharedLoop();
                                shared.delayedStartTimes.remove(motion);
                                ArrayList arrayList3 = shared.callbacks;
                                int indexOf = arrayList3.indexOf(motion);
                                if (indexOf >= 0) {
                                    arrayList3.set(indexOf, null);
                                    shared.listDirty = true;
                                }
                                motion.lastFrameTime = 0L;
                                motion.startValueSet = false;
                                for (int i4 = 0; i4 < arrayList2.size(); i4++) {
                                    if (arrayList2.get(i4) != null) {
                                        AnimationEndListener listener = (AnimationEndListener) arrayList2.get(i4);
                                        float value = motion.value;
                                        if (value < 1.0F) {
                                            throw null;
                                        }
                                        throw null;
                                    }
                                }
                                // Null listener entries are pruned back to front so removals never
                                // shift unvisited indices.
                                for (int size = arrayList2.size() - 1; size >= 0; size--) {
                                    if (arrayList2.get(size) == null) {
                                        arrayList2.remove(size);
                                    }
                                }
                            }
                        }
                    }
                }
                // Back-to-front compaction of slots nulled during this frame.
                if (loop.listDirty) {
                    for (int size2 = arrayList.size() - 1; size2 >= 0; size2--) {
                        if (arrayList.get(size2) == null) {
                            arrayList.remove(size2);
                        }
                    }
                    // When no motions remain on API 33 and up, the duration-scale listener is
                    // unregistered and its holder cleared.
                    if (arrayList.size() == 0) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            RefHolder holder = loop.scaleListenerHolder;
                            ValueAnimator.unregisterDurationScaleChangeListener((ScaleChangeListener) holder.ref);
                            holder.ref = null;
                        }
                    }
                    // Reset only after compaction, so a frame in which nothing finished skips the
                    // back-to-front scan.
                    loop.listDirty = false;
                }
                // The next frame is requested only while motions remain; an empty list ends the
                // loop.
                if (arrayList.size() > 0) {
                    RefHolder choreographerHolder = loop.choreographerHolder;
                    DispatchRunnable2 frameRunnable = loop.frameRunnable;
                    ((Choreographer) choreographerHolder.ref).postFrameCallback(new FrameCallbackAdapter(frameRunnable));
                    return;
                }
                return;
            case 7:
                FontMetadataLoader loader = (FontMetadataLoader) obj;
                synchronized (loader.lock) {
                    // With no callback there is nobody to deliver to, so the fetch is skipped.
                    if (loader.callback == null) {
                        return;
                    }
                }
                try {
                    // The fetch runs without holding the lock, so other threads can change the
                    // callback meanwhile.
                    FontInfo fontInfo = loader.fetchFontInfo();
                    int i5 = fontInfo.resultCode;
                    if (i5 == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any nonzero result becomes an exception and is reported through onFailed in
                    // the catch below.
                    if (i5 != 0) {
                        // A result of 1, for example, yields the message "fetchFonts result is not
                        // OK. (1)", which reaches onFailed.
                        throw new RuntimeException("fetchFonts result is not OK. (" + i5 + ")");
                    }
                    MetadataRepository repository;
                    try {
                        // Nested trace sections are closed in finally blocks, inner first, so
                        // begin and end stay balanced even when loading throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.context;
                        Typeface typeface = TypefaceFactory.create(context, new FontInfo[]{fontInfo}, 0);
                        MappedByteBuffer buffer = MemoryMapper.map(loader.context, fontInfo.uri);
                        // Both the typeface and the mapped buffer must exist; if either is null,
                        // "Unable to open file." is thrown and reported through onFailed.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repository = new MetadataRepository(typeface, ErrorLogger.readMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock because it may have changed while
                    // loading ran unlocked.
                    synchronized (loader.lock) {
                        LoadCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(repository);
                        }
                    }
                    // cleanUp follows delivery here and follows onFailed below, so it runs on
                    // whichever path is taken.
                    loader.cleanUp();
                } catch (Throwable th3) {
                    synchronized (loader.lock) {
                        LoadCallback failureCallback = loader.callback;
                        if (failureCallback != null) {
                            failureCallback.onFailed(th3);
                        }
                    }
                    loader.cleanUp();
                }
                return;
            case 8:
                FragmentRecord fragment = (FragmentRecord) obj;
                FragmentRegistry controller = fragment.childManager;
                Bundle bundle = fragment.savedState;
                // Saved state is restored into the child manager once, then dropped so a later run
                // cannot restore it again.
                controller.savedStateHandler.restore(bundle);
                fragment.savedState = null;
                return;
            case 9:
                Iterator it = ((FragmentHost) obj).listeners.iterator();
                if (it.hasNext()) {
                    throw HashCombiner.elementError(it);
                }
                return;
            case 10:
                SettleTracker tracker = (SettleTracker) obj;
                // Cleared first so another settle can be posted. While the drag helper is still
                // settling the work is rescheduled; otherwise target state is applied only if
                // state is still 2.
                tracker.posted = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) tracker.behavior;
                DragHelper dragHelper = sideSheetBehavior.viewDragHelper;
                // A null drag helper counts as done settling, so the state check runs at once.
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    if (sideSheetBehavior.state == 2) {
                        sideSheetBehavior.setStateInternal(tracker.targetState);
                        return;
                    }
                    return;
                }
                tracker.settleTo(tracker.targetState);
                return;
            case 11:
                ((ClearTextIconDelegate) obj).animateIcon(true);
                return;
            case 12:
                DropdownIconDelegate dropdownDelegate = (DropdownIconDelegate) obj;
                // Keeps the icon's checked state and the stored flag in step with the real popup.
                boolean isPopupShowing = dropdownDelegate.textView.isPopupShowing();
                dropdownDelegate.setChecked(isPopupShowing);
                dropdownDelegate.popupShowing = isPopupShowing;
                return;
            case 13:
                ((TextInputLayout) obj).f.requestLayout();
                return;
            case 14:
                MaterialButton.a((MaterialButton) obj);
                return;
            default:
                ((CarouselLayoutManager) obj).p0();
                return;
        }
    }
}
