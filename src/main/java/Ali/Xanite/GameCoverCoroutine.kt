package Ali.Xanite

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * An Xbox 360 library game's action, run in the library's lifecycle scope: kind 0 deletes the
 * game (GameLibraryActionTask), kind 1 opens its per-game settings (GameLibraryActionTaskTitle).
 * The continuation argument is unused; callers pass null.
 */
class GameCoverCoroutine(
    private val activity: GameLibraryActivity,
    private val info: xbox360.GameEntry,
    private val game: GameEntry,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) {
            GameLibraryActionTask(activity, info, game)
        } else {
            GameLibraryActionTaskTitle(activity, info, game)
        }
    }
}
