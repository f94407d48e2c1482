package Ali.Xanite;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Stand-in for the native HDD formatter of the settings screen's HDD tools (the app ships it as
 * native code, which is not available here). It works on raw HDD images: it writes the Xbox
 * partition table and empty FATX volumes for a layout, and copies a folder into the system
 * partition (C). qcow2 images are refused.
 */
final class XboxHddFormatter$NativeBridge {
    public static final XboxHddFormatter$NativeBridge INSTANCE = new XboxHddFormatter$NativeBridge();
    public static final boolean isAvailable = true;

    static final long CLUSTER = 16 * 1024;
    static final long RETAIL_END = 0x1DD156000L;
    static final long G_BOUNDARY = 0x0FFFFFFFL * 512;
    /** Retail partitions in table order: E (data), C (system), X, Y, Z (caches). */
    static final String[] NAMES = {"E", "C", "X", "Y", "Z", "F", "G"};
    static final long[][] RETAIL = {{0xABE80000L, 0x1312D6000L}, {0x8CA80000L, 0x1F400000L}, {0x00080000L, 0x2EE00000L}, {0x2EE80000L, 0x2EE00000L}, {0x5DC80000L, 0x2EE00000L}};

    private XboxHddFormatter$NativeBridge() {
    }

    /** Writes the partition table and an empty FATX volume on every partition of the layout. */
    public final void nativeInitializeHdd(String path, int layout) throws IOException {
        try (RandomAccessFile image = openRaw(path)) {
            long size = image.length();
            long[][] parts = Arrays.copyOf(RETAIL, layout == 0 ? 5 : layout == 1 ? 6 : 7);
            if (layout >= 1) {
                parts[5] = new long[]{RETAIL_END, (layout == 1 ? size : G_BOUNDARY) - RETAIL_END};
            }
            if (layout == 2) {
                parts[6] = new long[]{G_BOUNDARY, size - G_BOUNDARY};
            }
            for (long[] part : parts) {
                if (part[1] <= CLUSTER * 2 || part[0] + part[1] > size) {
                    throw new IOException("The image is too small for this layout.");
                }
            }
            byte[] table = new byte[512];
            put(table, 0, "****PARTINFO****".getBytes(StandardCharsets.US_ASCII));
            for (int i = 0; i < parts.length; i++) {
                int at = 0x30 + i * 32;
                put(table, at, String.format("XBOX %-11s", NAMES[i]).getBytes(StandardCharsets.US_ASCII));
                putInt(table, at + 16, 0x80000000);
                putInt(table, at + 20, (int) (parts[i][0] / 512));
                putInt(table, at + 24, (int) Math.min(parts[i][1] / 512, 0xFFFFFFFFL));
            }
            image.seek(0);
            image.write(table);
            for (int i = 0; i < parts.length; i++) {
                format(image, parts[i][0], parts[i][1], i);
            }
        }
    }

    /** Copies the folder's contents into the root of the system partition, replacing same names. */
    public final void nativeImportFiles(String path, String sourceDir) throws IOException {
        try (RandomAccessFile image = openRaw(path)) {
            Volume system = new Volume(image, RETAIL[1][0], RETAIL[1][1]);
            File[] children = new File(sourceDir).listFiles();
            if (children == null) {
                throw new IOException("Can't read " + sourceDir);
            }
            system.copyInto(1, children);
            system.writeFat();
        }
    }

    private static RandomAccessFile openRaw(String path) throws IOException {
        RandomAccessFile image = new RandomAccessFile(path, "rw");
        byte[] magic = new byte[4];
        if (image.length() >= 4) {
            image.readFully(magic);
        }
        if (magic[0] == 'Q' && magic[1] == 'F' && magic[2] == 'I' && (magic[3] & 0xFF) == 0xFB) {
            image.close();
            throw new IOException("qcow2 images need the native HDD tools; use a raw image.");
        }
        return image;
    }

    private static void format(RandomAccessFile image, long offset, long size, int index) throws IOException {
        byte[] header = new byte[4096];
        Arrays.fill(header, (byte) 0xFF);
        put(header, 0, "FATX".getBytes(StandardCharsets.US_ASCII));
        putInt(header, 4, (int) (System.nanoTime() ^ index));
        putInt(header, 8, (int) (CLUSTER / 512));
        putInt(header, 12, 1);
        header[16] = 0;
        header[17] = 0;
        image.seek(offset);
        image.write(header);
        Volume volume = new Volume(image, offset, size, true);
        volume.set(0, volume.end & ~7L);
        volume.set(1, volume.end);
        volume.writeFat();
        volume.clearCluster(1);
    }

    static void put(byte[] array, int at, byte[] bytes) {
        System.arraycopy(bytes, 0, array, at, bytes.length);
    }

    static void putInt(byte[] array, int at, int value) {
        for (int i = 0; i < 4; i++) {
            array[at + i] = (byte) (value >>> (8 * i));
        }
    }

    static int getInt(byte[] array, int at) {
        return (array[at] & 0xFF) | (array[at + 1] & 0xFF) << 8 | (array[at + 2] & 0xFF) << 16 | (array[at + 3] & 0xFF) << 24;
    }

    /** One FATX volume: its FAT held in memory, clusters read and written in place. */
    static final class Volume {
        final RandomAccessFile image;
        final long offset;
        final int clusters;
        final int entry;
        final long end;
        final long dataStart;
        final byte[] fat;

        Volume(RandomAccessFile image, long offset, long size) throws IOException {
            this(image, offset, size, false);
        }

        Volume(RandomAccessFile image, long offset, long size, boolean fresh) throws IOException {
            this.image = image;
            this.offset = offset;
            this.clusters = (int) (size / CLUSTER);
            this.entry = clusters < 0xFFF0 ? 2 : 4;
            this.end = entry == 2 ? 0xFFFFL : 0xFFFFFFFFL;
            long fatBytes = ((long) clusters * entry + 4095) / 4096 * 4096;
            this.dataStart = offset + 4096 + fatBytes;
            this.fat = new byte[(int) fatBytes];
            if (!fresh) {
                byte[] magic = new byte[4];
                image.seek(offset);
                image.readFully(magic);
                if (!"FATX".equals(new String(magic, StandardCharsets.US_ASCII))) {
                    throw new IOException("The system partition is not formatted; initialise the HDD first.");
                }
                image.seek(offset + 4096);
                image.readFully(fat);
            }
        }

        long get(int cluster) {
            int at = cluster * entry;
            return entry == 2 ? (fat[at] & 0xFF) | (fat[at + 1] & 0xFF) << 8 : getInt(fat, at) & 0xFFFFFFFFL;
        }

        void set(int cluster, long value) {
            int at = cluster * entry;
            fat[at] = (byte) value;
            fat[at + 1] = (byte) (value >>> 8);
            if (entry == 4) {
                fat[at + 2] = (byte) (value >>> 16);
                fat[at + 3] = (byte) (value >>> 24);
            }
        }

        void writeFat() throws IOException {
            image.seek(offset + 4096);
            image.write(fat);
        }

        long at(int cluster) {
            return dataStart + (cluster - 1) * CLUSTER;
        }

        int allocate(int previous) throws IOException {
            for (int n = 2; n < clusters; n++) {
                if (get(n) == 0) {
                    set(n, end);
                    if (previous != 0) {
                        set(previous, n);
                    }
                    return n;
                }
            }
            throw new IOException("The system partition is full.");
        }

        void free(int cluster) {
            while (cluster >= 2 && cluster < clusters) {
                int next = (int) get(cluster);
                set(cluster, 0);
                cluster = next;
            }
        }

        void clearCluster(int cluster) throws IOException {
            byte[] empty = new byte[(int) CLUSTER];
            Arrays.fill(empty, (byte) 0xFF);
            image.seek(at(cluster));
            image.write(empty);
        }

        /** Writes each source file or folder into the directory starting at dirCluster. */
        void copyInto(int dirCluster, File[] sources) throws IOException {
            Arrays.sort(sources);
            for (File source : sources) {
                byte[] name = source.getName().getBytes(StandardCharsets.US_ASCII);
                if (name.length > 42) {
                    throw new IOException("Name too long for FATX: " + source.getName());
                }
                long slot = findSlot(dirCluster, source.getName());
                byte[] dirEntry = new byte[64];
                image.seek(slot);
                image.readFully(dirEntry);
                boolean exists = dirEntry[0] > 0 && dirEntry[0] <= 42;
                int first = exists ? getInt(dirEntry, 0x2C) : 0;
                boolean wasDir = exists && (dirEntry[1] & 0x10) != 0;
                if (source.isDirectory()) {
                    if (!wasDir) {
                        free(first);
                        first = allocate(0);
                        clearCluster(first);
                    }
                    writeEntry(slot, name, 0x10, first, 0, source.lastModified());
                    File[] children = source.listFiles();
                    copyInto(first, children == null ? new File[0] : children);
                } else {
                    free(first);
                    writeEntry(slot, name, 0, writeData(source), source.length(), source.lastModified());
                }
            }
        }

        int writeData(File source) throws IOException {
            int first = 0;
            int current = 0;
            byte[] buffer = new byte[(int) CLUSTER];
            try (InputStream in = new FileInputStream(source)) {
                int read;
                while ((read = in.readNBytes(buffer, 0, buffer.length)) > 0) {
                    current = allocate(current);
                    if (first == 0) {
                        first = current;
                    }
                    image.seek(at(current));
                    image.write(buffer, 0, read);
                }
            }
            return first;
        }

        /** The slot holding name in the directory, else its first free slot (growing it). */
        long findSlot(int dirCluster, String name) throws IOException {
            long free = -1;
            int cluster = dirCluster;
            byte[] entryBytes = new byte[64];
            while (true) {
                for (int i = 0; i < CLUSTER / 64; i++) {
                    long slot = at(cluster) + i * 64L;
                    image.seek(slot);
                    image.readFully(entryBytes);
                    int length = entryBytes[0] & 0xFF;
                    if (length == 0xFF || length == 0) {
                        return free >= 0 ? free : slot;
                    }
                    if (length == 0xE5) {
                        free = free >= 0 ? free : slot;
                    } else if (length <= 42 && new String(entryBytes, 2, length, StandardCharsets.US_ASCII).equalsIgnoreCase(name)) {
                        return slot;
                    }
                }
                long next = get(cluster);
                if (next < 2 || next >= clusters) {
                    if (free >= 0) {
                        return free;
                    }
                    int grown = allocate(cluster);
                    clearCluster(grown);
                    return at(grown);
                }
                cluster = (int) next;
            }
        }

        void writeEntry(long slot, byte[] name, int attributes, int first, long size, long modified) throws IOException {
            byte[] record = new byte[64];
            Arrays.fill(record, 2, 44, (byte) 0xFF);
            record[0] = (byte) name.length;
            record[1] = (byte) attributes;
            put(record, 2, name);
            putInt(record, 0x2C, first);
            putInt(record, 0x30, (int) size);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(modified);
            int time = calendar.get(Calendar.HOUR_OF_DAY) << 11 | calendar.get(Calendar.MINUTE) << 5 | calendar.get(Calendar.SECOND) / 2;
            int date = Math.max(calendar.get(Calendar.YEAR) - 2000, 0) << 9 | (calendar.get(Calendar.MONTH) + 1) << 5 | calendar.get(Calendar.DAY_OF_MONTH);
            for (int at = 0x34; at < 0x40; at += 4) {
                putInt(record, at, time | date << 16);
            }
            image.seek(slot);
            image.write(record);
        }
    }
}
