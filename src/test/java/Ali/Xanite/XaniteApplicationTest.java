/*
 * Checks that an uncaught exception leaves a crash report in which each line carrying an address
 * also names the library and file offset of the mapping that holds it. The first test picks a real
 * mapping of this process, throws on a named thread and reads the newest crash file from the
 * diagnostics directory. The second test runs the annotator alone against a single region.
 */
package Ali.Xanite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The crash report. */
@RunWith(RobolectricTestRunner.class)
public class XaniteApplicationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uncaughtExceptionLeavesACrashReportWithAnnotatedLines() throws Exception {
        // An address inside an executable mapping of this process, as a native fault names it.
        String mapping = null;
        for (String line : Files.readAllLines(new File("/proc/self/maps").toPath())) {
            if ((Boolean) new LineMapper(1).invoke(line)) {
                mapping = line;
                break;
            }
        }
        MemoryRegion region = (MemoryRegion) new LineMapper(0).invoke(mapping);
        // The 0x10 is added to both the address and the region's file offset, so with a file
        // offset of 0x2000 the line should end with name+0x2010.
        long pc = region.start + 0x10;
        String library = region.path.substring(region.path.lastIndexOf('/') + 1);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("SIGSEGV at pc 0x" + Long.toHexString(pc) + " and 0x10");
        }, "emu-worker");
        thread.start();
        // Joining waits until the thread has died, which happens only after its uncaught exception
        // has been handled, so the report exists before it is read.
        thread.join();

        File[] reports = AppStorage.diagnosticsDir(context).listFiles((dir, name) -> name.startsWith("crash-"));
        assertTrue(reports.length >= 1);
        List<String> lines = Files.readAllLines(reports[reports.length - 1].toPath());
        assertTrue(lines.contains("Thread: emu-worker"));
        String expected = "  " + library + "+0x" + Long.toHexString(0x10 + region.fileOffset);
        assertTrue(lines.stream().anyMatch(l -> l.contains("SIGSEGV at pc") && l.endsWith(expected)));
        assertTrue(lines.stream().anyMatch(l -> l.contains("at Ali.Xanite.XaniteApplicationTest")));
        assertTrue(lines.contains(mapping));
    }

    @Test
    public void addressOutsideEveryMappingIsSaidSo() {
        TextLineProcessor annotate = new TextLineProcessor(0, XaniteApplication.ADDRESS, List.of(new MemoryRegion(0x1000, 0x2000, 0, "/lib/a.so")));
        assertEquals("pc 0x1800  a.so+0x800", annotate.invoke("pc 0x1800"));
        // 0x2000 is the region's end and already counts as outside it, so the end bound is
        // exclusive. A line with no address passes through unchanged.
        assertEquals("pc 0x2000  (address not in any mapped library)", annotate.invoke("pc 0x2000"));
        assertEquals("no address here", annotate.invoke("no address here"));
    }
}
