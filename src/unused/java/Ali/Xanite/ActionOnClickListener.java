/*
 * Handles a click of kind 5 by casting target to GameEntry2 and payload to the game string, then
 * passes that string to the entry's clickHandler when one is set. A target or payload of another
 * type makes the cast throw.
 */
package Ali.Xanite;

// A game-tile click branch (kind 5) of ActionOnClickListener that nothing in the app constructs:
// the tile list it belongs to (GameEntry2) and its handler (GameClickHandler) are not in the
// program, and the library's tiles use GameSelectListener. Kept verbatim, out of the build.

final class ActionOnClickListenerTileKind {
    public final void onClick(View view) {
        switch (kind) {
            case 5:
                GameEntry2 entry = (GameEntry2) target;
                String game = (String) payload;
                g4.h_2.e(game, "$game");
                GameClickHandler clickHandler = entry.clickHandler;
                // With no handler set, the click is ignored.
                if (clickHandler != null) {
                    clickHandler.onGameClick(game);
                    return;
                }
                return;
        }
    }
}
