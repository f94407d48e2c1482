/*
 * Sets up the process when the app starts, and builds the crash report file. writeCrashReport
 * takes one snapshot of the process's memory map. It turns that snapshot into a list of regions
 * that TextLineProcessor uses to annotate addresses in the stack trace. It then reuses the same
 * snapshot for the mappings section, so both parts of a report agree.
 */
package Ali.Xanite;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The app: applies the saved language and installs CrashHandler, which leaves a crash report in
 * the diagnostics folder for every uncaught exception.
 */
public final class XaniteApplication extends Application {
    /** A native address in a report line, e.g. "pc 0x7f3a12c0": group 2 is its hex digits. */
    public static final Pattern ADDRESS = Pattern.compile("(^|[^0-9A-Za-z])0x([0-9a-fA-F]{4,16})\\b");

    @Override
    public void onCreate() {
        super.onCreate();
        LocaleManager.applyLocale(null, this);
        // The current default handler is read before it is replaced, so CrashHandler receives the
        // previous one. That value is null when none was set.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler()));
    }

    /**
     * Writes diagnostics/crash-<time>.txt: the thread, the device, the stack trace with each native
     * address annotated as library+offset from /proc/self/maps, and the executable mappings.
     */
    public static File writeCrashReport(Context context, Thread thread, Throwable error) throws IOException {
        // Read once and kept. The region list and the mappings section at the end both come from
        // this same snapshot.
        List<String> maps = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            for (String line; (line = reader.readLine()) != null; ) maps.add(line);
        } catch (IOException e) {
            // No maps (not Linux): addresses stay as they are.
        }
        // From how they are used: region turns a maps line into a MemoryRegion or null, and
        // executable decides whether a line belongs in the mappings section.
        LineMapper region = new LineMapper(0);
        LineMapper executable = new LineMapper(1);
        List<MemoryRegion> regions = new ArrayList<>();
        for (String line : maps) {
            Object parsed = region.invoke(line);
            // Lines that region cannot parse are skipped, so an empty maps list leaves addresses
            // unannotated.
            if (parsed != null) regions.add((MemoryRegion) parsed);
        }
        TextLineProcessor annotate = new TextLineProcessor(0, ADDRESS, regions);
        StringWriter trace = new StringWriter();
        // A null error leaves the trace empty. Splitting "" still yields one empty element, so one
        // blank line is written in its place.
        if (error != null) error.printStackTrace(new PrintWriter(trace));
        File dir = AppStorage.diagnosticsDir(context);
        // The result of mkdirs is ignored. If the folder cannot be made, FileWriter throws
        // IOException to the caller.
        dir.mkdirs();
        // Milliseconds are in the stamp so that two crashes in the same second get separate files.
        // Locale.US keeps the digits ASCII.
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File report = new File(dir, "crash-" + stamp + ".txt");
        // try-with-resources closes the file even if writing a line throws.
        try (PrintWriter out = new PrintWriter(new FileWriter(report))) {
            out.println("Crash report " + stamp);
            out.println("Thread: " + (thread != null ? thread.getName() : "?"));
            out.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
            out.println();
            for (String line : trace.toString().split("\n")) out.println(annotate.invoke(line));
            out.println();
            out.println("Executable mappings:");
            for (String line : maps) {
                if ((Boolean) executable.invoke(line)) out.println(line);
            }
        }
        return report;
    }
}
