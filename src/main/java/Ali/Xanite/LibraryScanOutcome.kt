/*
 * Result type of LibraryIoJob.scan: either a list of games or one of three singleton reasons for
 * having none. Because the interface is sealed, a when over it can be exhaustive.
 */
package Ali.Xanite

/** What a scan of the Xbox 360 games folder found: its games, or why it has none to show. */
sealed interface LibraryScanOutcome {
    /** The games of the folder (GameListResult). */
    interface GameList : LibraryScanOutcome {
        val games: List<xbox360.GameEntry>
    }

    /** No 360 games folder is set. */
    object NoFolder : LibraryScanOutcome

    /** The folder cannot be listed without all-files access. */
    object NeedsAllFiles : LibraryScanOutcome

    /** The folder cannot be listed. */
    object Unreadable : LibraryScanOutcome
}
