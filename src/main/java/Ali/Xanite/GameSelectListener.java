/*
 * Handles a tap on a game in the library. Kind 0 selects the game on the first tap and launches it
 * when the tapped game is already the selected one; any other kind launches at once.
 */
package Ali.Xanite;

import android.view.View;

import java.util.Objects;

public final class GameSelectListener implements View.OnClickListener {
    public final GameLibraryActivity activity;
    public final GameEntry game;
    public final int kind;

    public GameSelectListener(GameLibraryActivity activity, GameEntry game, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.game = game;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Objects.equals relies on GameEntry's equals, and a null selectedGame matches no
                // non-null game.
                if (Objects.equals(activity.selectedGame, game)) {
                    activity.launchGame(game);
                    break;
                } else {
                    activity.selectGame(game);
                    break;
                }
            default:
                activity.launchGame(game);
                break;
        }
    }
}
