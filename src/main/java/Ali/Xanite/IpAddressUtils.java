package Ali.Xanite;

import java.util.List;
import kotlin.text.StringsKt;

public abstract class IpAddressUtils {

    /**
     * Computed during class initialization, so an invalid literal here would make loading this
     * class fail.
     */
    public static final byte[] serverAddressBytes = parseIpv4("203.0.113.10");

    static {
        // Parsed once at class load; the result is not kept.
        parseIpv4("8.8.8.8");
    }

    /**
     * Parses a dotted-quad IPv4 string into its four bytes in network order
     * (e.g. "10.0.2.3" -> {10,0,2,3}). The bytes are signed and may be
     * negative for octets >= 128.
     */
    public static byte[] parseIpv4(String ipAddress) {
        List<String> parts = StringsKt.split(ipAddress, new char[]{'.'}, false, 0);
        // Exactly four parts are required; any other count rejects the whole address.
        if (parts.size() != 4) {
            throw new IllegalArgumentException("Invalid IPv4 address: ".concat(ipAddress));
        }
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            Integer octet = StringsKt.toIntOrNull((String) parts.get(i));
            if (octet == null) {
                throw new IllegalArgumentException("Invalid IPv4 address: ".concat(ipAddress));
            }
            int value = octet;
            // Every octet must lie in 0-255; one out-of-range part rejects the whole address.
            if (value < 0 || value >= 256) {
                throw new IllegalArgumentException("Invalid IPv4 address: ".concat(ipAddress));
            }
            bytes[i] = (byte) value;
        }
        return bytes;
    }

}
