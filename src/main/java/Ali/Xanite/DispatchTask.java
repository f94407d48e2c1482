package Ali.Xanite;

import Ali.Xanite.green.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import autoscroll.FlingTask;
import autoscroll.ScrollState;
import collections.CollectionSizesKt;
import collections.CollectionUtils;
import collections.EmptyList;
import collections.MapFactory;
import concurrent.Task;
import concurrent.TaskQueue;
import concurrent.TaskRunner;
import core.ViewCompat;
import customview.DragHelper;
import fragment.DismissTask;
import fragment.ObserverTask;
import fragment.VisibilityTask;
import io.FileIO;
import jni.NativeCore;
import jvm.Intrinsics;
import math.MathUtil;
import recycler.AnimRunnable;
import recycler.ChangeInfo;
import recycler.DefaultItemAnimator;
import recycler.ExpandAnimator;
import recycler.ItemAnimator;
import recycler.MoveInfo;
import recycler.RemoveAnimatorListener;
import recycler.ViewHolder;
import result.Failure;
import result.Result;
import sequences.ItemSequence;
import sheet.SheetTask;
import streams.ReaderLines;
import support.GameLauncher;
import tasks.PendingTask;
import text.Charsets;
import text.NumberUtils;
import text.StringUtils;
import text.StringUtils2;
import util.ErrorLogger;
import widget.ActionMenuPresenter;
import widget.ClearHighlightTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one of several small callbacks chosen by kind, and target's type depends on kind. Pairing a
 * kind with a target of another type fails with ClassCastException inside run().
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public DispatchTask(int kind, Object t) {
        this.kind = kind;
        this.target = t;
    }
    @Override
    public final void run() {
        // Kinds 0, 1, 2, 3 and 16 repost themselves. They keep running until their own condition
        // stops them or the callback is removed from its handler or view.
        switch (kind) {
            case 0:
                BaseGamepadActivity activity = (BaseGamepadActivity) target;
                // The key repeats every 250 ms for as long as dpadDirection is non-zero. Setting
                // it to 0 ends the loop on the next tick.
                if (activity.dpadDirection != 0) {
                    activity.sendDpadKey(activity.dpadDirection);
                    activity.handler.postDelayed(this, 250);
                }
                return;
            case 1: {
                OverlayHider hider = (OverlayHider) target;
                TextView hudView = hider.hudView;
                SystemStatsReader monitor = hider.monitor;
                Number cpuPct = null;
                // Once this flag is set, /proc/stat is never read again and every later tick goes
                // straight to the per-process fallback. It is set when the read throws or no "cpu
                // " line exists.
                if (!monitor.gpuAvailable) {
                    // System-wide load from the aggregate "cpu " line of /proc/stat
                    Object procStat;
                    try {
                        File statFile = new File("/proc/stat");
                        Charset charset = Charsets.UTF_8;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(statFile), charset), 8192);
                        try {
                            String found = null;
                            Iterator lines = ((ItemSequence) ReaderLines.lineSequence(reader)).iterator();
                            while (lines.hasNext()) {
                                String line = (String) lines.next();
                                if (StringUtils2.startsWith(line, "cpu ", false)) {
                                    found = line;
                                    break;
                                }
                            }
                            procStat = found;
                        } catch (Throwable t) {
                            // Closes the reader with the original throwable attached, then
                            // rethrows so the outer catch turns the failure into a Failure result.
                            ErrorLogger.closeFinally(reader, t);
                            throw t;
                        }
                        reader.close();
                    } catch (Throwable t) {
                        procStat = ErrorLogger.logError(t);
                    }
                    if (Result.exceptionOrNull(procStat) != null) {
                        monitor.gpuAvailable = true;
                    }
                    String cpuLine = (String) (procStat instanceof Failure ? null : procStat);
                    if (cpuLine == null) {
                        monitor.gpuAvailable = true;
                    } else {
                        List tokens = StringUtils.split(cpuLine, new String[]{" "}, 6);
                        // Repeated spaces in the line produce empty pieces, which are dropped
                        // here.
                        ArrayList filtered = new ArrayList<>();
                        for (Object o : tokens) {
                            if (((String) o).length() > 0) {
                                filtered.add(o);
                            }
                        }
                        // The first token is the "cpu" label. Tokens that do not parse as longs
                        // are skipped, not treated as zero.
                        Iterable drop1 = CollectionUtils.drop(1, filtered);
                        ArrayList nums = new ArrayList<>();
                        for (Object o : drop1) {
                            Long parsed = NumberUtils.parseLong((String) o);
                            if (parsed != null) {
                                nums.add(parsed);
                            }
                        }
                        // At least four counters are needed so that index 3 (idle) exists. Index 4
                        // (iowait) is optional and counts as idle when present.
                        if (nums.size() >= 4) {
                            long idle = ((Number) nums.get(3)).longValue();
                            Long iowait = (Long) CollectionUtils.getOrNull(4, nums);
                            long idleSum = idle + (iowait != null ? iowait.longValue() : 0L);
                            int count = nums.size();
                            long totalTicks = 0L;
                            int index = 0;
                            while (index < count) {
                                Object o = nums.get(index);
                                index++;
                                totalTicks = ((Number) o).longValue() + totalTicks;
                            }
                            // Busy is total minus idle plus iowait. Example: total 1000, idle 700,
                            // iowait 50 gives busy 250.
                            long busy = totalTicks - idleSum;
                            long delta = busy - monitor.prevCpuTime;
                            long totalDelta = totalTicks - monitor.prevTotalTime;
                            // Baselines are stored even when no percentage comes out, so the next
                            // tick compares against this sample.
                            monitor.prevCpuTime = busy;
                            monitor.prevTotalTime = totalTicks;
                            // A zero total delta would divide by zero, and a negative busy delta
                            // is discarded. In either case cpuPct stays null and the fallback
                            // below runs. Example: previous busy 200 and total 900, now 250 and
                            // 1000, gives 50 * 100 / 100 = 50%.
                            if (totalDelta > 0L && delta >= 0L) {
                                cpuPct = MathUtil.clamp((int) (100 * delta / totalDelta), 0, 100);
                            }
                        }
                    }
                }
                // Also runs when /proc/stat was read but produced no usable delta on this tick.
                if (cpuPct == null) {
                    // Fall back to this process's own CPU time relative to wall-clock time
                    Object procSelf;
                    try {
                        procSelf = FileIO.readText(new File("/proc/self/stat"), Charsets.UTF_8);
                    } catch (Throwable t) {
                        procSelf = ErrorLogger.logError(t);
                    }
                    String statLine = (String) (procSelf instanceof Failure ? null : procSelf);
                    if (statLine != null) {
                        // The command name inside the parentheses can contain spaces, so fields
                        // are counted only after the last ')'.
                        String afterCmd = StringUtils.trim(StringUtils.substringAfterLast(statLine, ')', statLine)).toString();
                        List procTokens = StringUtils.split(afterCmd, new String[]{" "}, 6);
                        // After the ')', index 0 is the state field, so indexes 11 and 12 are
                        // utime and stime in clock ticks.
                        String utimeText = (String) CollectionUtils.getOrNull(11, procTokens);
                        if (utimeText != null) {
                            Long utime = NumberUtils.parseLong(utimeText);
                            if (utime != null) {
                                long u = utime.longValue();
                                String stimeText = (String) CollectionUtils.getOrNull(12, procTokens);
                                if (stimeText != null) {
                                    Long stime = NumberUtils.parseLong(stimeText);
                                    if (stime != null) {
                                        long procTime = stime.longValue() + u;
                                        long nowMs = SystemClock.elapsedRealtime();
                                        long pt = monitor.prevGpuTime;
                                        long pi = monitor.prevIdleTime;
                                        // The baseline is replaced before the checks, so the first
                                        // sample only primes it.
                                        monitor.prevGpuTime = procTime;
                                        monitor.prevIdleTime = nowMs;
                                        // A zero previous timestamp means no earlier sample
                                        // exists, so no percentage is produced on this tick.
                                        if (pi != 0L) {
                                            long wallMs = nowMs - pi;
                                            long procDelta = procTime - pt;
                                            if (wallMs > 0L && procDelta >= 0L) {
                                                int cores = Runtime.getRuntime().availableProcessors();
                                                // Guards the multiplication below against a core
                                                // count under 1.
                                                if (cores < 1) cores = 1;
                                                // This is the tick capacity of all cores over the
                                                // interval, so the result is a share of the whole
                                                // device. Example: 1000 ms at 100 ticks/s on 8 cores
                                                // is 800 ticks, and a 200-tick process delta gives
                                                // 25%.
                                                double totalCapacityTicks = (wallMs * monitor.clockTicksPerSecond * cores) / 1000.0;
                                                // Written as a negated comparison so that zero, for
                                                // example when clockTicksPerSecond is 0, and NaN are
                                                // both rejected.
                                                if (!(totalCapacityTicks <= 0.0)) {
                                                    cpuPct = MathUtil.clamp((int) ((procDelta * 100.0) / totalCapacityTicks), 0, 100);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                String cpuLabel = cpuPct != null ? cpuPct.intValue() + "%" : "--";
                if (!monitor.thermalAvailable) {
                    // The flag is set before probing, so a missing file is cached as null too and
                    // the probe runs only once. After that, GPU shows "--".
                    monitor.thermalAvailable = true;
                    File busyFile = null;
                    Iterable<String> gpuPaths = SystemStatsReader.GPU_BUSY_PATHS;
                    ArrayList candidates = new ArrayList<>(CollectionSizesKt.collectionSizeOrDefault(gpuPaths, 10));
                    Iterator<String> pathIterator = gpuPaths.iterator();
                    while (pathIterator.hasNext()) {
                        candidates.add(new File(pathIterator.next()));
                    }
                    Iterator candidateIterator = candidates.iterator();
                    while (candidateIterator.hasNext()) {
                        Object o = candidateIterator.next();
                        // The first readable path, in GPU_BUSY_PATHS order, is kept.
                        if (((File) o).canRead()) {
                            busyFile = (File) o;
                            break;
                        }
                    }
                    monitor.gpuBusyFile = busyFile;
                }
                File busyFile = monitor.gpuBusyFile;
                int gpuPct = 0;
                boolean gpuOk = false;
                if (busyFile != null) {
                    Object gpuText;
                    try {
                        gpuText = StringUtils.trim(FileIO.readText(busyFile, Charsets.UTF_8)).toString();
                    } catch (Throwable t) {
                        gpuText = ErrorLogger.logError(t);
                    }
                    String gpuStr = (String) (gpuText instanceof Failure ? null : gpuText);
                    if (gpuStr != null) {
                        // Splits on runs of non-digits, so "45 %" gives one number and "300 1000"
                        // gives two.
                        Pattern whitespacePattern = Pattern.compile("[^0-9]+");
                        StringUtils.requireNonNegativeLimit(0);
                        Matcher m = whitespacePattern.matcher(gpuStr);
                        Iterable tokens2;
                        // With no separator, the whole trimmed text is the only token.
                        if (!m.find()) {
                            tokens2 = ErrorLogger.asList(gpuStr.toString());
                        } else {
                            ArrayList tokensList = new ArrayList<>(10);
                            int lastIndex = 0;
                            do {
                                // A leading separator yields an empty first token, which the
                                // filter below removes.
                                tokensList.add(gpuStr.subSequence(lastIndex, m.start()).toString());
                                lastIndex = m.end();
                            } while (m.find());
                            tokensList.add(gpuStr.subSequence(lastIndex, gpuStr.length()).toString());
                            tokens2 = tokensList;
                        }
                        ArrayList nonEmptyTokens = new ArrayList<>();
                        for (Object token : tokens2) {
                            if (((String) token).length() > 0) {
                                nonEmptyTokens.add(token);
                            }
                        }
                        ArrayList gpuNums = new ArrayList<>();
                        int tokenCount = nonEmptyTokens.size();
                        int tokenIndex = 0;
                        while (tokenIndex < tokenCount) {
                            Object token = nonEmptyTokens.get(tokenIndex);
                            tokenIndex++;
                            Long parsed = NumberUtils.parseLong((String) token);
                            if (parsed != null) {
                                gpuNums.add(parsed);
                            }
                        }
                        // This file holds a ready percentage, and the last number in it is used.
                        // Other files are read as a busy/total pair.
                        if (Intrinsics.areEqual(busyFile.getName(), "gpu_busy_percentage")) {
                            Long lastValue = (Long) CollectionUtils.lastOrNull(gpuNums);
                            if (lastValue != null) {
                                gpuPct = (int) lastValue.longValue();
                                gpuOk = true;
                            }
                        } else if (gpuNums.size() >= 2) {
                            long gpuBusy = ((Number) gpuNums.get(0)).longValue();
                            long gpuTotal = ((Number) gpuNums.get(1)).longValue();
                            if (gpuTotal > 0L) {
                                // Computed in long before dividing. Example: "300 1000" gives 30%.
                                gpuPct = (int) ((gpuBusy * 100) / gpuTotal);
                                gpuOk = true;
                            }
                        }
                    }
                }
                String gpuLabel = "--";
                // Clamping happens only here, so an out-of-range raw percentage still shows as 0%
                // or 100%.
                Number gpuValue = gpuOk ? Integer.valueOf(MathUtil.clamp(gpuPct, 0, 100)) : null;
                if (gpuValue != null) {
                    gpuLabel = gpuValue.intValue() + "%";
                }
                if (!monitor.sysfsReadable) {
                    // Zone discovery runs once. A failure or no match is cached as null, and later
                    // ticks use the battery reading.
                    monitor.sysfsReadable = true;
                    Object tf;
                    try {
                        File[] zones = new File("/sys/class/thermal").listFiles();
                        List sortedZones = null;
                        if (zones != null) {
                            ArrayList readableZones = new ArrayList<>();
                            for (File zone : zones) {
                                String zoneName = zone.getName();
                                // Only thermal_zone* directories with a readable temp file are
                                // candidates.
                                if (StringUtils2.startsWith(zoneName, "thermal_zone", false) && new File(zone, "temp").canRead()) {
                                    readableZones.add(zone);
                                }
                            }
                            // Sorting fixes the candidate order, so a zone type matched by several
                            // zones always resolves to the same zone.
                            sortedZones = CollectionUtils.sortedWith(readableZones, new SortOrderComparator(3));
                        }
                        List tempDirList = sortedZones == null ? EmptyList.INSTANCE : sortedZones;
                        File matchedZone = null;
                        if (!tempDirList.isEmpty()) {
                            int mc = MapFactory.mapCapacity(CollectionSizesKt.collectionSizeOrDefault(tempDirList, 10));
                            if (mc < 16) {
                                mc = 16;
                            }
                            LinkedHashMap typeMap = new LinkedHashMap<>(mc);
                            Iterator zoneIterator = tempDirList.iterator();
                            while (zoneIterator.hasNext()) {
                                Object zone = zoneIterator.next();
                                Object ztType;
                                try {
                                    // Lowercased with Locale.ROOT so the substring match below
                                    // does not depend on the device locale.
                                    ztType = StringUtils.trim(FileIO.readText(new File((File) zone, "type"), Charsets.UTF_8)).toString().toLowerCase(Locale.ROOT);
                                } catch (Throwable t) {
                                    ztType = ErrorLogger.logError(t);
                                }
                                if (ztType instanceof Failure) {
                                    ztType = "";
                                }
                                typeMap.put(zone, (String) ztType);
                            }
                            // Preferred zone types in priority order; first key with a matching zone wins
                            Iterator keyIterator = SystemStatsReader.THERMAL_ZONE_KEYS.iterator();
                            while (keyIterator.hasNext()) {
                                String key = (String) keyIterator.next();
                                Iterator candidateZones = tempDirList.iterator();
                                boolean zoneFound = false;
                                while (candidateZones.hasNext()) {
                                    Object zone = candidateZones.next();
                                    String zoneType = (String) typeMap.get((File) zone);
                                    // The match is on a substring, not on the full type.
                                    if (zoneType != null && StringUtils.contains(zoneType, key)) {
                                        matchedZone = (File) zone;
                                        zoneFound = true;
                                        break;
                                    }
                                }
                                if (zoneFound) {
                                    break;
                                }
                            }
                        }
                        if (matchedZone == null) {
                            tf = null;
                        } else {
                            tf = new File(matchedZone, "temp");
                        }
                    } catch (Throwable t) {
                        tf = ErrorLogger.logError(t);
                    }
                    monitor.thermalFile = (File) (tf instanceof Failure ? null : tf);
                }
                File thermalFile = monitor.thermalFile;
                TempReading reading = null;
                if (thermalFile != null) {
                    Object tempRaw;
                    try {
                        tempRaw = NumberUtils.parseLong(StringUtils.trim(FileIO.readText(thermalFile, Charsets.UTF_8)).toString());
                    } catch (Throwable t) {
                        tempRaw = ErrorLogger.logError(t);
                    }
                    Number tempVal = (Long) (tempRaw instanceof Failure ? null : tempRaw);
                    if (tempVal != null) {
                        long tv = tempVal.longValue();
                        // Sysfs usually reports millidegrees
                        float celsius = tv > 1000 ? tv / 1000.0f : (float) tv;
                        // Only 0 to 150 °C, both bounds excluded, is accepted. Anything else falls
                        // through to the battery reading. Example: 45000 becomes 45.0, 45 stays
                        // 45.0, and 1000 is rejected.
                        if (celsius > 0.0f && celsius < 150.0f) {
                            reading = new TempReading(celsius, false);
                        }
                    }
                }
                if (reading == null) {
                    Object batResult;
                    try {
                        Context appCtx = monitor.context.getApplicationContext();
                        IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                        // A null receiver registers nothing and returns the last sticky
                        // BATTERY_CHANGED intent, or null if none exists.
                        batResult = appCtx.registerReceiver(null, intentFilter);
                    } catch (Throwable t) {
                        batResult = ErrorLogger.logError(t);
                    }
                    Intent batteryIntent = (Intent) (batResult instanceof Failure ? null : batResult);
                    Number batteryTemp = null;
                    if (batteryIntent != null) {
                        // The extra is in tenths of a degree, so 312 becomes 31.2. MIN_VALUE marks
                        // a missing extra.
                        int tempTenths = batteryIntent.getIntExtra("temperature", Integer.MIN_VALUE);
                        if (tempTenths != Integer.MIN_VALUE) {
                            batteryTemp = Float.valueOf(tempTenths / 10.0f);
                        }
                    }
                    if (batteryTemp != null) {
                        reading = new TempReading(batteryTemp.floatValue(), true);
                    }
                }
                String tempLabel = "--";
                if (reading != null) {
                    float cv = reading.celsius;
                    // A battery reading gets a " bat" suffix. %.0f rounds to whole degrees.
                    String s3 = reading.fromBattery ? String.format("%.0f°C bat", Arrays.copyOf(new Object[]{Float.valueOf(cv)}, 1)) : String.format("%.0f°C", Arrays.copyOf(new Object[]{Float.valueOf(cv)}, 1));
                    String s4 = s3;
                    if (s3 != null) {
                        tempLabel = s4;
                    }
                }
                // Fixed widths keep the columns from shifting: FPS is padded to 3 characters, CPU
                // and GPU to 4, as in "FPS 60   CPU 25%   GPU --  ".
                hudView.setText(String.format("FPS %-3d  CPU %-4s  GPU %-4s  %s", Arrays.copyOf(new Object[]{hider.callback.getFps(), cpuLabel, gpuLabel, tempLabel}, 4)));
                // A one-second period means the CPU percentages above cover roughly the last
                // second.
                hider.handler.postDelayed(this, 1000);
                return;
            }
            case 2:
                XblManager xblMgr = XblManager.INSTANCE;
                // Refreshes every 250 ms without an exit condition. Only removing the callback
                // from pollHandler stops it.
                XblManager.refresh();
                XboxLiveActivity xblActivity = (XboxLiveActivity) target;
                xblActivity.pollHandler.postDelayed(this, 250);
                return;
            case 3:
                XeniaEmulatorActivity emulatorActivity = (XeniaEmulatorActivity) target;
                TextView fpsView = emulatorActivity.statusText;
                // When statusText is null, nothing is reposted and the loop ends for good.
                if (fpsView != null) {
                    boolean showFps = emulatorActivity.emulatorController.showFps;
                    // The text is left untouched while showFps is off. The loop keeps running, so
                    // turning it on shows within a second.
                    if (showFps) {
                        fpsView.setText(emulatorActivity.getString(R.string.fps_overlay_label,
                                Integer.valueOf((int) (showFps ? NativeCore.getInstance().average_fps() : 0.0))));
                    }
                    emulatorActivity.mainHandler.postDelayed(this, 1000);
                }
                return;
            case 4:
                PendingTask pt = (PendingTask) target;
                // Cleared before flush() so that a request arriving during the flush can schedule
                // a new run.
                pt.scheduled = false;
                pt.flush();
                return;
            case 5:
                DismissTask dt = (DismissTask) target;
                dt.dismissListener.onDismiss(dt.dialog);
                return;
            case 6:
                ObserverTask ot = (ObserverTask) target;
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
                    TaskRunner tq = (TaskRunner) target;
                    Task task;
                    synchronized (tq) {
                        task = tq.awaitTaskToRun();
                    }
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
                    if (logTrace) {
                        GameLauncher.log(task, queue, "finished run in ".concat(GameLauncher.formatNanos(System.nanoTime() - traceStart)));
                    }
                }
            case 9:
                ClearHighlightTask chv = (ClearHighlightTask) target;
                chv.highlight = null;
                chv.drawableStateChanged();
                return;
            case 10:
                SearchView.SearchAutoComplete ac = (SearchView.SearchAutoComplete) target;
                if (ac.g) {
                    ((InputMethodManager) ac.getContext().getSystemService("input_method")).showSoftInput(ac, 0);
                    ac.g = false;
                }
                return;
            case 11:
                Toolbar tb = (Toolbar) target;
                ActionMenuView amv = tb.b;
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
                ItemAnimator anim2 = rv.L;
                if (anim2 != null) {
                    DefaultItemAnimator dia = (DefaultItemAnimator) anim2;
                    long duration = dia.mRemoveDuration;
                    ArrayList removals = dia.mPendingRemovals;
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
                        removals.clear();
                        if (!movesEmpty) {
                            // The batch is copied before the pending list is cleared, so the
                            // runnable owns its own list while the pending list refills.
                            ArrayList ml = new ArrayList();
                            ml.addAll(moves);
                            dia.mMovesList.add(ml);
                            moves.clear();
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
                            if (!removalsEmpty || !movesEmpty || !changesEmpty) {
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
                if (!ft.running) return;
                // The first run sets the time baselines. lastTime stays -1 so the timeout check
                // below does not fire until it is set.
                if (ft.first) {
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
                if (!ft.isFinished()) {
                    ft.running = false;
                    return;
                }
                if (ft.sentToCancel) {
                    ft.sentToCancel = false;
                    long uptime = SystemClock.uptimeMillis();
                    // Action 3 is ACTION_CANCEL. It makes the view drop any gesture in progress
                    // before scrolling is driven from here.
                    MotionEvent me = MotionEvent.obtain(uptime, uptime, 3, 0.0f, 0.0f, 0);
                    rvv.onTouchEvent(me);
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
                long elapsed = currentTime - scroller.lastTimeOut;
                scroller.lastTimeOut = currentTime;
                // Example: ramp 1, 16 ms elapsed and interval 0.5 gives 8. The cast truncates, so
                // small steps can round to 0.
                int scrollAmount = (int) (ramp * elapsed * scroller.interval);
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
                DragHelper vdh = sb.O;
                if (vdh != null && vdh.isDragging()) {
                    sk.settle(sk.state);
                } else if (sb.N == 2) {
                    sb.C(sk.state);
                }
                return;
            }
            default:
                ((DragHelper) target).reset(0);
                return;
        }
    }
}
