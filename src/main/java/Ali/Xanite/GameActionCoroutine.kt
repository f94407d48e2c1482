package Ali.Xanite

import kotlinx.coroutines.CoroutineScope

/**
 * An Xbox 360 library game's action, run in the library's lifecycle scope: kind 0 deletes the
 * game (deleteX360Game), kind 1 opens its per-game settings (openX360GameSettings).
 */
class GameActionCoroutine(
    private val activity: GameLibraryActivity,
    private val info: xbox360.GameEntry,
    private val game: GameEntry,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) {
            deleteX360Game(activity, info, game)
        } else {
            openX360GameSettings(activity, info, game)
        }
    }
}
