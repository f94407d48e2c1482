// Stand-in for the Java face of the Xbox 360 core's game-header reader (part of the native core,
// which cannot be had here). It reads the same headers in plain Java: the title id of an XEX2
// executable, of an STFS package (with its display name), and of the default.xex on an XDVDFS
// disc image or in a game folder.
package metadata;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class NativeBridge {
    public static final NativeBridge INSTANCE = new NativeBridge();

    /** Offsets of the game partition in a full disc image (XGD1, XGD2, XGD3); 0 for an XISO. */
    private static final long[] PARTITION_OFFSETS = {0L, 0x18300000L, 0xFD90000L, 0x2080000L};
    private static final byte[] XDVDFS_MAGIC = "MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.US_ASCII);

    private NativeBridge() {
    }

    /** The real core loads its library here; the stand-in has nothing to load. */
    public void ensureLoaded() {
    }

    /** Title id of the XEX2 executable at path, or null when it is none. */
    public String xexTitleId(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return xexTitleId(file, 0L);
        } catch (IOException e) {
            return null;
        }
    }

    /** Title id and display name of the STFS package (CON, LIVE or PIRS) at path, or null. */
    public String[] stfsHeader(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[0x491];
            if (file.length() < header.length) return null;
            file.readFully(header);
            String magic = new String(header, 0, 4, StandardCharsets.US_ASCII);
            if (!magic.equals("CON ") && !magic.equals("LIVE") && !magic.equals("PIRS")) return null;
            String titleId = hex(be32(header, 0x360));
            String name = new String(header, 0x411, 0x80, StandardCharsets.UTF_16BE);
            int end = name.indexOf('\0');
            return new String[]{titleId, (end >= 0 ? name.substring(0, end) : name).trim()};
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Title id of a game by the core's format number (games.GameFormat.nativeId): 1 a disc
     * image, 2 an XEX in its game folder, 3 a loose XEX, 4 a folder of STFS packages, 5 a package.
     */
    public String titleIdFromPath(String path, int format) {
        File file = new File(path);
        switch (format) {
            case 1:
                try (RandomAccessFile image = new RandomAccessFile(file, "r")) {
                    return isoTitleId(image);
                } catch (IOException e) {
                    return null;
                }
            case 2:
            case 3:
                return xexTitleId(file.isDirectory() ? new File(file, "default.xex").getPath() : path);
            case 4:
                File[] children = file.listFiles();
                if (children == null) return null;
                for (File child : children) {
                    String id = child.isDirectory() ? titleIdFromPath(child.getPath(), 4) : null;
                    if (id == null && child.isFile()) {
                        String[] header = stfsHeader(child.getPath());
                        id = header != null ? header[0] : null;
                    }
                    if (id != null) return id;
                }
                return null;
            default:
                String[] header = stfsHeader(path);
                return header != null ? header[0] : null;
        }
    }

    private static String isoTitleId(RandomAccessFile image) throws IOException {
        for (long base : PARTITION_OFFSETS) {
            byte[] volume = new byte[28];
            if (image.length() < base + 0x10000 + volume.length) continue;
            image.seek(base + 0x10000);
            image.readFully(volume);
            boolean match = true;
            for (int i = 0; i < XDVDFS_MAGIC.length; i++) match &= volume[i] == XDVDFS_MAGIC[i];
            if (!match) continue;
            long rootSector = le32(volume, 20), rootSize = le32(volume, 24);
            byte[] dir = new byte[(int) Math.min(rootSize, 1 << 20)];
            image.seek(base + rootSector * 2048);
            image.readFully(dir);
            // The directory is a binary tree of entries; offsets count in 4-byte words.
            int offset = 0;
            while (offset >= 0 && offset + 14 <= dir.length) {
                int left = le16(dir, offset), right = le16(dir, offset + 2);
                int nameLength = dir[offset + 13] & 0xFF;
                if (offset + 14 + nameLength > dir.length) return null;
                String name = new String(dir, offset + 14, nameLength, StandardCharsets.US_ASCII);
                int order = "DEFAULT.XEX".compareTo(name.toUpperCase(Locale.ROOT));
                if (order == 0) return xexTitleId(image, base + le32(dir, offset + 4) * 2048);
                int next = order < 0 ? left : right;
                offset = next == 0 || next == 0xFFFF ? -1 : next * 4;
            }
            return null;
        }
        return null;
    }

    private static String xexTitleId(RandomAccessFile file, long start) throws IOException {
        byte[] head = new byte[24];
        if (file.length() < start + head.length) return null;
        file.seek(start);
        file.readFully(head);
        if (!new String(head, 0, 4, StandardCharsets.US_ASCII).equals("XEX2")) return null;
        long count = be32(head, 20);
        byte[] entry = new byte[8];
        for (long i = 0; i < count && i < 64; i++) {
            file.seek(start + 24 + i * 8);
            file.readFully(entry);
            // Optional header 0x00040006 is the execution info; its title id is at +12.
            if (be32(entry, 0) == 0x00040006L) {
                byte[] info = new byte[16];
                file.seek(start + be32(entry, 4));
                file.readFully(info);
                return hex(be32(info, 12));
            }
        }
        return null;
    }

    private static long be32(byte[] b, int at) {
        return ((b[at] & 0xFFL) << 24) | ((b[at + 1] & 0xFFL) << 16) | ((b[at + 2] & 0xFFL) << 8) | (b[at + 3] & 0xFFL);
    }

    private static long le32(byte[] b, int at) {
        return (b[at] & 0xFFL) | ((b[at + 1] & 0xFFL) << 8) | ((b[at + 2] & 0xFFL) << 16) | ((b[at + 3] & 0xFFL) << 24);
    }

    private static int le16(byte[] b, int at) {
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
    }

    private static String hex(long value) {
        return String.format(Locale.ROOT, "%08X", value);
    }
}
