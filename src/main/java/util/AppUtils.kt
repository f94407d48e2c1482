/*
 * Helpers for disc images, controllers and threads: finding a disc image's game partition, reading
 * the saved controller setup, spotting connected gamepads and starting background threads.
 */
package util

import android.content.Context
import android.view.InputDevice
import config.ControllerConfig
import config.ControllerProfile
import config.ControllerSlot
import org.json.JSONObject
import java.io.File
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

object AppUtils {
    private const val XDVDFS_MAGIC = "MICROSOFT*XBOX*MEDIA"

    /** Where the game partition can start: a bare XISO, then the three full-disc layouts. */
    private val PARTITION_OFFSETS = longArrayOf(0L, 0x18300000L, 0xFD90000L, 0x2080000L)

    /**
     * The offset of the image's game (XDVDFS) partition, found by its volume descriptor 32 sectors
     * in, or null when the image has none.
     */
    @JvmStatic
    fun gamePartitionOffset(channel: FileChannel): Long? = PARTITION_OFFSETS.firstOrNull { offset ->
        val magic = ByteBuffer.allocate(XDVDFS_MAGIC.length)
        // The descriptor sits 32 sectors of 2048 bytes, that is 65536 bytes, past each offset, so
        // a bare image is read at 65536. Positional reads leave the channel's position alone, and
        // a short read near the file's end rejects that offset.
        channel.read(magic, offset + 32 * 2048) == magic.capacity() &&
            String(magic.array(), Charsets.US_ASCII) == XDVDFS_MAGIC
    }

    /** Reads <files>/controllers.json; a missing or broken file gives four auto slots. */
    @JvmStatic
    fun loadControllerConfig(context: Context): ControllerConfig {
        val file = File(context.filesDir, "controllers.json")
        val root = runCatching { JSONObject(file.readText()) }.getOrElse { JSONObject() }
        val array = root.optJSONArray("slots")
        // There are always four slots: extra array entries are ignored, and missing ones become a
        // default ControllerSlot.
        val slots = (0 until 4).map { i ->
            array?.optJSONObject(i)?.let {
                // optString gives "" for an absent key, which ifEmpty turns into null.
                ControllerSlot(it.optString("mode", "auto"), it.optString("key").ifEmpty { null },
                    it.optString("name").ifEmpty { null })
            } ?: ControllerSlot()
        }
        val profiles = LinkedHashMap<String, ControllerProfile>()
        root.optJSONObject("profiles")?.let { p ->
            for (key in p.keys()) p.optJSONObject(key)?.let { profiles[key] = ControllerProfile.fromJson(it) }
        }
        val names = LinkedHashMap<String, String?>()
        root.optJSONObject("names")?.let { n -> for (key in n.keys()) names[key] = n.optString(key) }
        return ControllerConfig(slots, profiles, names)
    }

    /**
     * Whole masks are compared because SOURCE_GAMEPAD and SOURCE_JOYSTICK include class bits that
     * other devices share; a nonzero test alone would accept a keyboard's button class.
     */
    @JvmStatic
    fun isGamepad(device: InputDevice?): Boolean = device != null && !device.isVirtual &&
        (device.sources and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD ||
            device.sources and InputDevice.SOURCE_JOYSTICK == InputDevice.SOURCE_JOYSTICK)

    /**
     * A device can disconnect between the id list and getDevice, which then gives null; those ids
     * are dropped.
     */
    @JvmStatic
    fun connectedGamepads(): List<InputDevice> =
        InputDevice.getDeviceIds().asList().mapNotNull { InputDevice.getDevice(it) }.filter { isGamepad(it) }

    /** Runs task on a new daemon thread with the given name. */
    @JvmStatic
    fun runInBackground(name: String, task: Runnable) {
        // A daemon thread does not keep the process from exiting.
        Thread(task, name).apply { isDaemon = true }.start()
    }
}
