/*
 * Holds the title id read from an XEX executable's header.
 */
package metadata;

/** What an XEX executable's header says about its game: the title id (8 hex digits). */
public final class GameHeader {
    public final String titleId;

    public GameHeader(String titleId) {
        this.titleId = titleId;
    }
}
