/*
 * Runs one of four periodic jobs on its target, chosen by kind, and reschedules itself by posting
 * the same instance back to a handler. Kind 0 repeats a D-pad key every 250 ms while a direction
 * is held. Kind 1 builds a performance HUD line once a second from CPU, GPU and temperature
 * readings. Kind 2 refreshes XblManager every 250 ms, and kind 3 updates an FPS label every
 * second. The HUD keeps its counters, cached file choices and probe flags on the SystemStatsReader
 * between ticks, so each tick's percentages are deltas against the previous tick.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.widget.TextView;



import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.EmptyList;
import kotlin.ranges.RangesKt;
import kotlin.io.FilesKt;
import emulator.EmulatorController;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.Result.Failure;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A single instance is reposted on every tick, so its fields stay fixed for the life of the loop.
 * The target must have the runtime type that kind expects, or run throws ClassCastException.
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
        // A kind outside 0 to 3 matches no case, so run does nothing and the task is never
        // reposted.
        switch (kind) {
            case 0:
                BaseGamepadActivity activity = (BaseGamepadActivity) target;
                // The repeat stops once dpadDirection returns to 0: nothing is reposted, so
                // releasing the pad ends the loop until something posts a new task.
                if (activity.dpadDirection != 0) {
                    activity.sendDpadKey(activity.dpadDirection);
                    activity.handler.postDelayed(this, 250);
                }
                return;
            case 1: {
                PerfHud hud = (PerfHud) target;
                TextView hudView = hud.hudView;
                SystemStatsReader monitor = hud.monitor;
                Number cpuPct = null;
                // Once gpuAvailable is true, the /proc/stat sampler is skipped on every later tick
                // and only the per-process fallback below is used.
                if (!monitor.gpuAvailable) {
                    // System-wide load from the aggregate "cpu " line of /proc/stat
                    Object procStat;
                    try {
                        File statFile = new File("/proc/stat");
                        Charset charset = Charsets.UTF_8;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(statFile), charset), 8192);
                        try {
                            String found = null;
                            // The sequence is read lazily and stops at the first match; the
                            // trailing space in "cpu " keeps per-core lines such as "cpu0" from
                            // matching, so only the aggregate line is used.
                            Iterator lines = TextStreamsKt.lineSequence(reader).iterator();
                            while (lines.hasNext()) {
                                String line = (String) lines.next();
                                if (StringsKt.startsWith(line, "cpu ", false)) {
                                    found = line;
                                    break;
                                }
                            }
                            procStat = found;
                        } catch (Throwable t) {
                            // closeFinally closes the reader and keeps the original throwable,
                            // which is rethrown so the outer catch turns it into a Failure.
                            CloseableKt.closeFinally(reader, t);
                            throw t;
                        }
                        reader.close();
                    } catch (Throwable t) {
                        // createFailure wraps the throwable in a Kotlin Result failure, which the
                        // instanceof Failure checks below treat as "no value".
                        procStat = ResultKt.createFailure(t);
                    }
                    if (procStat instanceof Failure) {
                        monitor.gpuAvailable = true;
                    }
                    String cpuLine = (String) (procStat instanceof Failure ? null : procStat);
                    if (cpuLine == null) {
                        monitor.gpuAvailable = true;
                    } else {
                        // Splitting on a single space leaves empty strings wherever spaces repeat,
                        // e.g. "cpu  10 20" gives ["cpu", "", "10", "20"], so empty pieces are
                        // filtered out first.
                        List tokens = StringsKt.split(cpuLine, new String[]{" "}, false, 0);
                        ArrayList filtered = new ArrayList<>();
                        for (Object piece : tokens) {
                            if (((String) piece).length() > 0) {
                                filtered.add(piece);
                            }
                        }
                        // Drops the leading "cpu" label so only the numeric counters remain;
                        // tokens that do not parse as Long are skipped.
                        Iterable counterTokens = CollectionsKt.drop(filtered, 1);
                        ArrayList counters = new ArrayList<>();
                        for (Object token : counterTokens) {
                            Long parsed = StringsKt.toLongOrNull((String) token);
                            if (parsed != null) {
                                counters.add(parsed);
                            }
                        }
                        // At least four counters are needed because index 3 is idle; index 4,
                        // iowait, is optional and counted as idle when present.
                        if (counters.size() >= 4) {
                            long idle = ((Number) counters.get(3)).longValue();
                            Long iowait = (Long) CollectionsKt.getOrNull(counters, 4);
                            // Example: counters [100, 0, 50, 800, 50] give idleSum 850, totalTicks
                            // 1000 and busy 150.
                            long idleSum = idle + (iowait != null ? iowait.longValue() : 0L);
                            int count = counters.size();
                            long totalTicks = 0L;
                            int index = 0;
                            while (index < count) {
                                Object counter = counters.get(index);
                                index++;
                                totalTicks = ((Number) counter).longValue() + totalTicks;
                            }
                            long busy = totalTicks - idleSum;
                            // Deltas against the previous tick's stored values give the load over
                            // the last interval rather than since boot; both stored values are
                            // updated before the check, so a rejected sample still becomes the
                            // next baseline.
                            long delta = busy - monitor.prevCpuTime;
                            long totalDelta = totalTicks - monitor.prevTotalTime;
                            monitor.prevCpuTime = busy;
                            monitor.prevTotalTime = totalTicks;
                            if (totalDelta > 0L && delta >= 0L) {
                                // Example: busy rose by 30 while total rose by 200, so 100 * 30 /
                                // 200 = 15%. A zero total delta, for instance two reads in the
                                // same tick period, leaves cpuPct null and falls through to the
                                // fallback.
                                cpuPct = RangesKt.coerceIn((int) (100 * delta / totalDelta), 0, 100);
                            }
                        }
                    }
                }
                // Reached when /proc/stat is disabled, unreadable or gave no usable delta this
                // tick; it measures only this process's CPU share instead.
                if (cpuPct == null) {
                    // Fall back to this process's own CPU time relative to wall-clock time
                    Object procSelf;
                    try {
                        procSelf = FilesKt.readText(new File("/proc/self/stat"), Charsets.UTF_8);
                    } catch (Throwable t) {
                        procSelf = ResultKt.createFailure(t);
                    }
                    String statLine = (String) (procSelf instanceof Failure ? null : procSelf);
                    if (statLine != null) {
                        // The command name in parentheses may contain spaces or ')' itself, so
                        // parsing starts after the last ')'. The first token after it is the
                        // process state, which puts utime at index 11 and stime at index 12.
                        String afterCmd = StringsKt.trim(StringsKt.substringAfterLast(statLine, ')', statLine)).toString();
                        List procTokens = StringsKt.split(afterCmd, new String[]{" "}, false, 0);
                        String utimeText = (String) CollectionsKt.getOrNull(procTokens, 11);
                        if (utimeText != null) {
                            Long utime = StringsKt.toLongOrNull(utimeText);
                            if (utime != null) {
                                long utimeTicks = utime.longValue();
                                String stimeText = (String) CollectionsKt.getOrNull(procTokens, 12);
                                if (stimeText != null) {
                                    Long stime = StringsKt.toLongOrNull(stimeText);
                                    if (stime != null) {
                                        long procTime = stime.longValue() + utimeTicks;
                                        long nowMs = SystemClock.elapsedRealtime();
                                        // prevGpuTime holds this process's utime + stime from the
                                        // last fallback sample, and prevIdleTime holds the
                                        // elapsedRealtime of that sample in milliseconds.
                                        long prevProcTime = monitor.prevGpuTime;
                                        long prevSampleMs = monitor.prevIdleTime;
                                        monitor.prevGpuTime = procTime;
                                        monitor.prevIdleTime = nowMs;
                                        // A stored time of 0 means there is no earlier fallback
                                        // sample, so this tick only records a baseline and the
                                        // label shows "--".
                                        if (prevSampleMs != 0L) {
                                            long wallMs = nowMs - prevSampleMs;
                                            long procDelta = procTime - prevProcTime;
                                            if (wallMs > 0L && procDelta >= 0L) {
                                                int cores = Runtime.getRuntime().availableProcessors();
                                                if (cores < 1) cores = 1;
                                                // Capacity is the number of ticks all cores could
                                                // supply over the interval. Example: 1000 ms at 100
                                                // ticks per second on 4 cores is 400 ticks, so a
                                                // procDelta of 100 gives 25%.
                                                double totalCapacityTicks = (wallMs * monitor.clockTicksPerSecond * cores) / 1000.0;
                                                if (!(totalCapacityTicks <= 0.0)) {
                                                    cpuPct = RangesKt.coerceIn((int) ((procDelta * 100.0) / totalCapacityTicks), 0, 100);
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
                // thermalAvailable marks that the GPU busy file has been looked up. The lookup
                // runs on the first tick only, and its result is cached even when null, in which
                // case the GPU label stays "--" for the life of the monitor.
                if (!monitor.thermalAvailable) {
                    monitor.thermalAvailable = true;
                    File busyFile = null;
                    // The first readable path in GPU_BUSY_PATHS order wins.
                    Iterable<String> gpuPaths = SystemStatsReader.GPU_BUSY_PATHS;
                    ArrayList candidates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(gpuPaths, 10));
                    Iterator<String> pathIterator = gpuPaths.iterator();
                    while (pathIterator.hasNext()) {
                        candidates.add(new File(pathIterator.next()));
                    }
                    Iterator candidateIterator = candidates.iterator();
                    while (candidateIterator.hasNext()) {
                        Object candidate = candidateIterator.next();
                        if (((File) candidate).canRead()) {
                            busyFile = (File) candidate;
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
                        gpuText = StringsKt.trim(FilesKt.readText(busyFile, Charsets.UTF_8)).toString();
                    } catch (Throwable t) {
                        gpuText = ResultKt.createFailure(t);
                    }
                    String gpuStr = (String) (gpuText instanceof Failure ? null : gpuText);
                    if (gpuStr != null) {
                        // Splits the text on runs of non-digits by hand. Example: "1200 5000"
                        // gives ["1200", "5000"]. Leading non-digits give an empty first piece,
                        // which the next loop removes.
                        Pattern nonDigits = Pattern.compile("[^0-9]+");
                        Matcher separator = nonDigits.matcher(gpuStr);
                        Iterable gpuTokens;
                        if (!separator.find()) {
                            gpuTokens = CollectionsKt.listOf(gpuStr.toString());
                        } else {
                            ArrayList tokensList = new ArrayList<>(10);
                            int lastIndex = 0;
                            do {
                                tokensList.add(gpuStr.subSequence(lastIndex, separator.start()).toString());
                                lastIndex = separator.end();
                            } while (separator.find());
                            tokensList.add(gpuStr.subSequence(lastIndex, gpuStr.length()).toString());
                            gpuTokens = tokensList;
                        }
                        ArrayList nonEmptyTokens = new ArrayList<>();
                        for (Object token : gpuTokens) {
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
                            Long parsed = StringsKt.toLongOrNull((String) token);
                            if (parsed != null) {
                                gpuNums.add(parsed);
                            }
                        }
                        // A file named gpu_busy_percentage is read as a percentage, using its last
                        // number. Any other file is read as a busy/total pair, e.g. "1200 5000"
                        // gives 1200 * 100 / 5000 = 24%.
                        if (Intrinsics.areEqual(busyFile.getName(), "gpu_busy_percentage")) {
                            Long lastValue = (Long) CollectionsKt.lastOrNull(gpuNums);
                            if (lastValue != null) {
                                gpuPct = (int) lastValue.longValue();
                                gpuOk = true;
                            }
                        } else if (gpuNums.size() >= 2) {
                            long gpuBusy = ((Number) gpuNums.get(0)).longValue();
                            long gpuTotal = ((Number) gpuNums.get(1)).longValue();
                            // A zero total leaves gpuOk false instead of dividing by zero, so the
                            // label shows "--".
                            if (gpuTotal > 0L) {
                                gpuPct = (int) ((gpuBusy * 100) / gpuTotal);
                                gpuOk = true;
                            }
                        }
                    }
                }
                String gpuLabel = "--";
                // Clamps to 0..100 only when a value was read, so a bad reading shows as a bounded
                // percentage rather than an odd number.
                Number gpuValue = gpuOk ? Integer.valueOf(RangesKt.coerceIn(gpuPct, 0, 100)) : null;
                if (gpuValue != null) {
                    gpuLabel = gpuValue.intValue() + "%";
                }
                // sysfsReadable marks that a thermal zone has been chosen. The choice runs once
                // and is cached even when it is null or the probe threw.
                if (!monitor.sysfsReadable) {
                    monitor.sysfsReadable = true;
                    Object thermalProbe;
                    try {
                        File[] zones = new File("/sys/class/thermal").listFiles();
                        List sortedZones = null;
                        if (zones != null) {
                            ArrayList readableZones = new ArrayList<>();
                            for (File zone : zones) {
                                String zoneName = zone.getName();
                                // Only thermal_zone* directories whose temp file is readable are
                                // candidates. listFiles returns null when the directory can't be
                                // listed, which leads to an empty candidate list.
                                if (StringsKt.startsWith(zoneName, "thermal_zone", false) && new File(zone, "temp").canRead()) {
                                    readableZones.add(zone);
                                }
                            }
                            sortedZones = CollectionsKt.sortedWith(readableZones, new SortOrderComparator(3));
                        }
                        List tempDirList = sortedZones == null ? EmptyList.INSTANCE : sortedZones;
                        File matchedZone = null;
                        if (!tempDirList.isEmpty()) {
                            // Each zone's type is read once into the map, so the nested search
                            // below does not reread files for every key.
                            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(tempDirList, 10));
                            if (capacity < 16) {
                                capacity = 16;
                            }
                            LinkedHashMap typeMap = new LinkedHashMap<>(capacity);
                            Iterator zoneIterator = tempDirList.iterator();
                            while (zoneIterator.hasNext()) {
                                Object zone = zoneIterator.next();
                                Object zoneType;
                                try {
                                    // Types are trimmed and lowercased with Locale.ROOT. A type
                                    // file that fails to read is recorded as an empty string
                                    // rather than aborting the scan.
                                    zoneType = StringsKt.trim(FilesKt.readText(new File((File) zone, "type"), Charsets.UTF_8)).toString().toLowerCase(Locale.ROOT);
                                } catch (Throwable t) {
                                    zoneType = ResultKt.createFailure(t);
                                }
                                if (zoneType instanceof Failure) {
                                    zoneType = "";
                                }
                                typeMap.put(zone, (String) zoneType);
                            }
                            // Preferred zone types in priority order; first key with a matching zone wins
                            Iterator keyIterator = SystemStatsReader.THERMAL_ZONE_KEYS.iterator();
                            // Key order takes priority over zone order: every zone is checked
                            // against the first key before the second key is tried. Among zones
                            // matching the same key, the sorted order decides. The contains check
                            // is case-sensitive against the lowercased type.
                            while (keyIterator.hasNext()) {
                                String key = (String) keyIterator.next();
                                Iterator candidateZones = tempDirList.iterator();
                                boolean zoneFound = false;
                                while (candidateZones.hasNext()) {
                                    Object zone = candidateZones.next();
                                    String zoneType = (String) typeMap.get((File) zone);
                                    if (zoneType != null && StringsKt.contains(zoneType, key, false)) {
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
                            thermalProbe = null;
                        } else {
                            thermalProbe = new File(matchedZone, "temp");
                        }
                    } catch (Throwable t) {
                        thermalProbe = ResultKt.createFailure(t);
                    }
                    // Any exception during the probe caches null, so later ticks skip straight to
                    // the battery fallback.
                    monitor.thermalFile = (File) (thermalProbe instanceof Failure ? null : thermalProbe);
                }
                File thermalFile = monitor.thermalFile;
                TempReading reading = null;
                if (thermalFile != null) {
                    Object tempRaw;
                    try {
                        // toLongOrNull yields null for non-numeric text, which is handled the same
                        // way as a read failure.
                        tempRaw = StringsKt.toLongOrNull(StringsKt.trim(FilesKt.readText(thermalFile, Charsets.UTF_8)).toString());
                    } catch (Throwable t) {
                        tempRaw = ResultKt.createFailure(t);
                    }
                    Number tempVal = (Long) (tempRaw instanceof Failure ? null : tempRaw);
                    if (tempVal != null) {
                        long rawTemp = tempVal.longValue();
                        // Sysfs usually reports millidegrees
                        float celsius = rawTemp > 1000 ? rawTemp / 1000.0f : (float) rawTemp;
                        // Readings outside 0 to 150 °C are discarded, and the battery temperature
                        // is used instead.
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
                        // Registering a null receiver for the sticky BATTERY_CHANGED broadcast
                        // returns the last battery intent without leaving a receiver registered.
                        batResult = appCtx.registerReceiver(null, intentFilter);
                    } catch (Throwable t) {
                        batResult = ResultKt.createFailure(t);
                    }
                    Intent batteryIntent = (Intent) (batResult instanceof Failure ? null : batResult);
                    Number batteryTemp = null;
                    if (batteryIntent != null) {
                        // The battery extra is in tenths of a degree, e.g. 312 gives 31.2.
                        // Integer.MIN_VALUE serves as the sentinel for a missing extra.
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
                    float celsius = reading.celsius;
                    // Rounds to whole degrees, and the " bat" suffix tells the user the value came
                    // from the battery and not a thermal zone.
                    String formatted = reading.fromBattery ? String.format("%.0f°C bat", Arrays.copyOf(new Object[]{Float.valueOf(celsius)}, 1)) : String.format("%.0f°C", Arrays.copyOf(new Object[]{Float.valueOf(celsius)}, 1));
                    if (formatted != null) {
                        tempLabel = formatted;
                    }
                }
                // hud.callback supplies the FPS count. The fixed widths keep the columns from
                // shifting between ticks, e.g. "FPS 60   CPU 15%  GPU 24%  45°C".
                hudView.setText(String.format("FPS %-3d  CPU %-4s  GPU %-4s  %s", Arrays.copyOf(new Object[]{((Number) hud.callback.invoke()).intValue(), cpuLabel, gpuLabel, tempLabel}, 4)));
                // Reposts unconditionally, so the HUD keeps ticking each second until its
                // handler's callbacks are removed elsewhere.
                hud.handler.postDelayed(this, 1000);
                return;
            }
            case 2:
                // Refreshes on every tick and reposts unconditionally, so stopping this loop
                // depends on removing the task from pollHandler.
                XblManager.refresh();
                XboxLiveActivity xblActivity = (XboxLiveActivity) target;
                xblActivity.pollHandler.postDelayed(this, 250);
                return;
            case 3:
                XeniaEmulatorActivity emulatorActivity = (XeniaEmulatorActivity) target;
                TextView fpsView = emulatorActivity.fpsLabel;
                // When fpsLabel is null, nothing is reposted and the loop ends for good.
                if (fpsView != null) {
                    // When showFps is off, the loop keeps running but leaves the label's previous
                    // text untouched.
                    boolean showFps = emulatorActivity.emulatorController.showFps;
                    if (showFps) {
                        fpsView.setText(emulatorActivity.getString(R.string.fps_overlay_label,
                                Integer.valueOf((int) (showFps ? EmulatorController.getInstance().average_fps() : 0.0))));
                    }
                    // The repost sits inside the null check, so a missing label ends the loop
                    // while a hidden FPS setting does not.
                    emulatorActivity.mainHandler.postDelayed(this, 1000);
                }
                return;
        }
    }
}
