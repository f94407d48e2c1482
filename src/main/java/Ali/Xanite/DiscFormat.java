package Ali.Xanite;

/**
 * What the disc-format probe found in a library image. XISO holds the game partition alone;
 * REGULAR_ISO is a full disc image with the game partition at one of the known offsets (the one
 * the library converts); UNKNOWN_ISO could not be read or recognised; OTHER is not probed.
 * The names are stored in disc_format_cache.tsv.
 */
public enum DiscFormat {
    XISO,
    REGULAR_ISO,
    UNKNOWN_ISO,
    OTHER
}
