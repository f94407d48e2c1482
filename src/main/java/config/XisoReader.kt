/*
 * Finds and reads the default.xbe header inside a disc image's file system. readXbe reads 32 bytes
 * at sector 32 (2048-byte sectors) of the partition and takes the root directory's sector and size
 * from them. find then walks that directory's search tree by name. The header is kept only if it
 * is long enough and carries the expected magic. Both lazies compute once, and xbeOffset reads
 * from image.
 */
package config

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel

/**
 * Reads default.xbe from the XDVDFS partition that starts at partitionOffset: image is its header
 * (null when the disc has no default.xbe), xbeOffset where its certificate starts in that header.
 */
class XisoReader(private val channel: FileChannel, private val partitionOffset: Long) {

    class XbeImage(@JvmField val buffer: ByteBuffer)

    val image: Lazy<XbeImage?> = lazy { readXbe() }

    /** The certificate's place in the header: its address less the image's base address. */
    val xbeOffset: Lazy<Int?> = lazy {
        image.value?.buffer?.let { b ->
            val at = (b.getInt(0x118).toLong() and 0xFFFFFFFFL) - (b.getInt(0x104).toLong() and 0xFFFFFFFFL)
            // The certificate's start, plus 176 bytes, must lie within the header that was read;
            // otherwise the result is null.
            at.takeIf { it >= 0 && it + 176 <= b.limit() }?.toInt()
        }
    }

    private fun read(at: Long, size: Int): ByteBuffer? {
        val b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
        // FileChannel.read may fill only part of the buffer, so this loops; end of file or a
        // zero-byte read gives null rather than a short buffer.
        while (b.hasRemaining()) if (channel.read(b, at + b.position()) <= 0) return null
        return b.flip() as ByteBuffer
    }

    private fun readXbe(): XbeImage? {
        val volume = read(partitionOffset + 32 * 2048, 0x20) ?: return null
        val entry = find(volume.getInt(0x14).toLong() and 0xFFFFFFFFL, volume.getInt(0x18)) ?: return null
        val header = read(partitionOffset + entry.first * 2048, minOf(entry.second, 0x1000)) ?: return null
        if (header.limit() < 0x178 || header.getInt(0) != 0x48454258) return null // "XBEH"
        return XbeImage(header)
    }

    /** Walks the root directory's search tree for default.xbe; gives its start sector and size. */
    private fun find(sector: Long, size: Int): Pair<Long, Int>? {
        if (size <= 0) return null
        val dir = read(partitionOffset + sector * 2048, size) ?: return null
        var offset = 0
        // At most 256 nodes are visited, which ends the walk even if the links form a cycle.
        repeat(256) {
            if (offset + 14 > size) return null
            val left = dir.getShort(offset).toInt() and 0xFFFF
            val right = dir.getShort(offset + 2).toInt() and 0xFFFF
            val nameLength = dir.get(offset + 13).toInt() and 0xFF
            if (offset + 14 + nameLength > size) return null
            val name = String(ByteArray(nameLength) { dir.get(offset + 14 + it) }, Charsets.US_ASCII)
            // Names compare ignoring case: when the target sorts lower, the walk goes left,
            // otherwise right, and a zero link ends it. Links count 4-byte units, e.g. link 3 is
            // offset 12.
            val order = "default.xbe".compareTo(name, ignoreCase = true)
            if (order == 0) return Pair(dir.getInt(offset + 4).toLong() and 0xFFFFFFFFL, dir.getInt(offset + 8))
            val next = if (order < 0) left else right
            if (next == 0) return null
            offset = next * 4
        }
        return null
    }
}
