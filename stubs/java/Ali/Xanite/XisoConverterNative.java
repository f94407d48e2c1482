// Stand-in for the native ISO to XISO converter (a native library that cannot be had here). It
// does the same job in plain Java: it finds the Xbox game partition (XDVDFS) of a full disc image
// at one of the known offsets and writes that partition alone, which is an XISO.
package Ali.Xanite;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class XisoConverterNative {
    /** Game partition offsets of full disc images: XGD1, XGD2, XGD3. */
    private static final long[] PARTITION_OFFSETS = {0x18300000L, 0xFD90000L, 0x2080000L};
    private static final byte[] MAGIC = "MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.US_ASCII);

    private XisoConverterNative() {
    }

    /** Writes the XISO of the image at inputPath to outputPath: null on success, else why not. */
    public static String convert(String inputPath, String outputPath, XisoProgressCallback listener) {
        try (RandomAccessFile in = new RandomAccessFile(inputPath, "r")) {
            long base = -1;
            byte[] magic = new byte[MAGIC.length];
            for (long offset : PARTITION_OFFSETS) {
                if (in.length() < offset + 0x10000 + magic.length) continue;
                in.seek(offset + 0x10000);
                in.readFully(magic);
                if (Arrays.equals(magic, MAGIC)) {
                    base = offset;
                    break;
                }
            }
            if (base < 0) return "No Xbox game partition found in the image";
            long total = in.length() - base;
            try (RandomAccessFile out = new RandomAccessFile(outputPath, "rw")) {
                out.setLength(0);
                in.seek(base);
                byte[] buffer = new byte[1 << 20];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    listener.onProgress((int) (done * 100 / total));
                }
            }
            return null;
        } catch (IOException e) {
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }
}
