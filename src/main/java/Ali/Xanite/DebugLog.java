package Ali.Xanite;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The debug log of the diagnostics settings. While a capture runs, the system log of this process
 * (logcat) and the app's own write calls go into one file in the diagnostics folder, which the
 * settings screen exports. Writers share the file through activeWriter under lock.
 */
public final class DebugLog {
    public static final String FILE_NAME = "debug-log.txt";
    public static volatile boolean enabled;
    public static final Object lock = new Object();
    public static Writer activeWriter;
    private static Process captureProcess;
    /** A captured line holding one of these is flushed at once. */
    public static final String[] flushMarkers = {" E ", " F ", "FATAL", "Fatal signal", "AndroidRuntime", "Exception", "SIGSEGV", "SIGABRT", "backtrace", "ANR in", "crash"};

    private DebugLog() {
    }

    public static File logFile(Context context) {
        return new File(AppStorage.diagnosticsDir(context), FILE_NAME);
    }

    /**
     * Starts capturing into the log file unless a capture runs already. With truncate, the file is
     * emptied first. The system log is read by a logcat process (DispatchRunnable kind 3); where
     * none can be started, only this class's write calls reach the file.
     */
    public static void startCapture(Context context, String reason, boolean truncate) throws IOException {
        File file = logFile(context);
        synchronized (lock) {
            if (activeWriter != null) {
                return;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Could not create " + dir);
            }
            enabled = true;
            try (Writer header = new OutputStreamWriter(new FileOutputStream(file, !truncate), StandardCharsets.UTF_8)) {
                header.write(stamp() + " I/DebugLog: capture started (" + reason + ")\n");
            }
        }
        Process process = null;
        try {
            process = new ProcessBuilder("logcat", "-v", "threadtime", "--pid=" + android.os.Process.myPid()).redirectErrorStream(true).start();
        } catch (IOException | RuntimeException noLogcat) {
            synchronized (lock) {
                activeWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
            }
        }
        if (process != null) {
            captureProcess = process;
            Thread reader = new Thread(new DispatchRunnable(3, process, file), "xanite-debug-log");
            reader.setDaemon(true);
            reader.start();
        }
    }

    /** Stops writing into the log file; the file itself stays for export. */
    public static void stopCapture() {
        synchronized (lock) {
            enabled = false;
            if (captureProcess != null) {
                captureProcess.destroy();
                captureProcess = null;
            }
            if (activeWriter != null) {
                try {
                    activeWriter.close();
                } catch (IOException ignored) {
                }
                activeWriter = null;
            }
        }
    }

    /** Logs a line and, while a capture runs, appends it with its stack trace to the file. */
    public static void write(String level, String tag, String message, Throwable error) {
        StringBuilder line = new StringBuilder().append(stamp()).append(' ').append(level).append('/').append(tag).append(": ").append(message).append('\n');
        if (error != null) {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        Log.println("E".equals(level) ? Log.ERROR : "W".equals(level) ? Log.WARN : Log.INFO, tag, message);
        synchronized (lock) {
            if (activeWriter == null) {
                return;
            }
            try {
                activeWriter.append(line);
                activeWriter.flush();
            } catch (IOException ignored) {
            }
        }
    }

    /** Flushes the active writer, waiting at most timeoutMs so a stuck disk can't hold a crash. */
    public static void flush(long timeoutMs) {
        Thread flusher = new Thread(() -> {
            synchronized (lock) {
                try {
                    if (activeWriter != null) {
                        activeWriter.flush();
                    }
                } catch (IOException ignored) {
                }
            }
        }, "xanite-debug-log-flush");
        flusher.setDaemon(true);
        flusher.start();
        try {
            flusher.join(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Copies the log file into out; a missing file is reported as an error. */
    public static void writeTo(Context context, OutputStream out) throws IOException {
        flush(1500L);
        File file = logFile(context);
        if (!file.isFile()) {
            throw new IOException("No debug log has been captured yet.");
        }
        synchronized (lock) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
        out.flush();
    }

    private static String stamp() {
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
