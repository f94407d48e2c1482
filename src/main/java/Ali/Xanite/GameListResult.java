/*
 * Holds a list of games as the GameList form of LibraryScanOutcome. Equality and hash delegate to
 * the list, so results with equal games in the same order are equal.
 */
package Ali.Xanite;

import Ali.Xanite.LibraryScanOutcome.GameList;

import java.util.ArrayList;
import java.util.List;

public final class GameListResult implements GameList {
    public final ArrayList games;

    public GameListResult(ArrayList games) {
        this.games = games;
    }

    /**
     * Returns the held list itself, so changes made through it show up in this result.
     */
    @Override
    public final List getGames() {
        return games;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GameListResult)) return false;
        GameListResult otherList = (GameListResult) other;
        if (!this.games.equals(otherList.games)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return this.games.hashCode();
    }

    @Override
    public final String toString() {
        return "Games(games=" + this.games + ")";
    }
}
