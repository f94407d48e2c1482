/*
 * Checks a 256-byte console EEPROM image and starts a disc in the emulator screen. verifyImage
 * reads the stored checksum at 96 (0x60) with getInt and compares it with checksum over the 92
 * bytes from 100 (0x64 through 0xBF). putInt writes words in the same little-endian order, so a
 * caller that edits the user section can store a new checksum(data, 100, 92) at 96 to keep the
 * image accepted.
 */
package Ali.Xanite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * The console EEPROM image (256 bytes; the user section, 0x64-0xBF, holds the Xbox Live DNS at
 * 0xAC and is covered by the checksum at 0x60) and starting a disc in the emulator.
 */
public final class XboxHelpers {

    public static final int EEPROM_SIZE = 256;

    private XboxHelpers() {
    }

    /** Refuses anything but an EEPROM image whose user section matches its checksum. */
    public static void verifyImage(File file, byte[] data) throws IOException {
        if (data.length != EEPROM_SIZE) {
            throw new IOException(file.getName() + " is not a console EEPROM image (" + data.length + " bytes, " + EEPROM_SIZE + " expected).");
        }
        if (getInt(data, 96) != checksum(data, 100, 92)) {
            throw new IOException(file.getName() + " is damaged: its user section does not match its checksum.");
        }
    }

    /** The console's section checksum: little-endian 32-bit words summed with their carries, inverted. */
    public static int checksum(byte[] data, int offset, int length) {
        long high = 0;
        long low = 0;
        // Only whole 4-byte words are summed: trailing bytes of a length that is not a multiple of
        // 4 are skipped, and a length of 0 gives ~0, that is -1.
        for (int i = 0; i + 4 <= length; i += 4) {
            // The total is kept in 64 bits so that overflow out of a word collects in high. For
            // example 0xFFFFFFFF plus 2 gives high 1 and low 1, and the result is ~(1 + 1) =
            // 0xFFFFFFFD.
            long sum = ((high << 32) | low) + (getInt(data, offset + i) & 0xFFFFFFFFL);
            high = sum >>> 32;
            low = sum & 0xFFFFFFFFL;
        }
        return (int) ~(high + low);
    }

    private static int getInt(byte[] data, int offset) {
        // Masking each byte with 0xFF stops a negative byte from sign-extending over the higher
        // bytes.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    /** Writes value little-endian at offset. */
    public static void putInt(byte[] data, int offset, int value) {
        // Lowest byte first: 0x11223344 is stored as 44 33 22 11.
        for (int i = 0; i < 4; i++) data[offset + i] = (byte) (value >>> (8 * i));
    }

    /** Runs the disc at uri in the emulator screen; source tells why it was started. */
    public static void launch(Context context, Uri uri, String source) {
        context.startActivity(new Intent(context, MainActivity.class)
            .putExtra(MainActivity.EXTRA_DVD_URI, uri.toString())
            .putExtra(MainActivity.EXTRA_LAUNCH_SOURCE, source));
    }
}
