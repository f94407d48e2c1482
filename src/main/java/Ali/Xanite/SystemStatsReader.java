/*
 * Holds state for sampling system statistics: earlier CPU and GPU time totals for computing
 * deltas, availability flags and chosen files for thermal and GPU-busy readings, and fixed lists
 * of candidate sysfs paths and zone keys. The constructor sets only the context and the clock tick
 * rate; every other field starts at zero, false or null.
 */
package Ali.Xanite;

import android.content.Context;
import android.system.Os;
import android.system.OsConstants;

import java.io.File;
import java.util.List;

public final class SystemStatsReader {

    public final Context context;

    public long prevTotalTime = 0L;
    public long prevIdleTime = 0L;
    public long prevCpuTime = 0L;
    public long prevGpuTime = 0L;
    public boolean sysfsReadable = false;
    public File thermalFile;
    public boolean thermalAvailable = false;
    public File gpuBusyFile;
    public boolean gpuAvailable = false;

    public final long clockTicksPerSecond;

    /**
     * Fixed-size list from Arrays.asList; candidate GPU-busy files in a fixed order.
     */
    public static final List<String> GPU_BUSY_PATHS = java.util.Arrays.asList(new String[]{
        "/sys/class/kgsl/kgsl-3d0/gpu_busy_percentage",
        "/sys/class/kgsl/kgsl-3d0/gpubusy",
        "/sys/devices/platform/soc/3d00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpubusy"
    });

    public static final List<String> THERMAL_ZONE_KEYS = java.util.Arrays.asList(new String[]{
        "cpu", "soc", "tsens", "aoss", "gpu"
    });

    public SystemStatsReader(Context context) {
        this.context = context;
        Object value;
        try {
            // Os.sysconf returns a long, boxed here as a Long; a throw becomes a kotlin Result
            // failure and is replaced on the next line.
            value = Os.sysconf(OsConstants._SC_CLK_TCK);
        } catch (Throwable e) {
            value = kotlin.ResultKt.createFailure(e);
        }
        // Fall back to 100 ticks per second when the query fails or reports a non-positive value.
        if (value instanceof kotlin.Result.Failure) value = 100L;
        // Example: a reported -1 gives 100, and 250 stays 250.
        Long positiveTicks = ((Number) value).longValue() <= 0L ? null : (Long) value;
        this.clockTicksPerSecond = positiveTicks != null ? positiveTicks.longValue() : 100L;
    }
}
