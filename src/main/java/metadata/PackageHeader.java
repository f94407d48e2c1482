/*
 * Holds the title id and display name read from an STFS package header, both kept as given.
 */
package metadata;

/** What an STFS package's header says about its game: the title id and the display name. */
public final class PackageHeader {
    public final String titleId;
    public final String displayName;

    public PackageHeader(String titleId, String displayName) {
        this.titleId = titleId;
        this.displayName = displayName;
    }
}
