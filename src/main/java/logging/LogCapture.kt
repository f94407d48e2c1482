/*
 * Copies this process's logcat output into a file after a header line, with timestamps and with
 * logcat's error stream merged in; run blocks until logcat's stream ends.
 */
package logging

import android.os.Process
import android.util.Log
import java.io.File

/** Writes a run's log: the header line, then this process's log lines as logcat gives them. */
class LogCapture(private val file: File, private val header: String) : Runnable {
    override fun run() {
        try {
            file.outputStream().use { out ->
                out.write(header.toByteArray())
                // Flushed first so the header reaches the file even if starting logcat fails.
                out.flush()
                val logcat = ProcessBuilder("logcat", "-v", "time", "--pid", Process.myPid().toString())
                    .redirectErrorStream(true).start()
                logcat.inputStream.use { it.copyTo(out) }
            }
        } catch (e: Exception) {
            // Without logcat the file keeps its header alone.
            Log.w("hakuX-log", "log capture stopped: ${e.message}")
        }
    }
}
