package game

/** The overlay menu's entries, handed to a host's own menu; a null action hides its entry. */
class HostMenu(
    val controlsShown: Boolean,
    val toggleControls: () -> Unit,
    val showPlayers: () -> Unit,
    val saveState: (() -> Unit)?,
    val loadState: (() -> Unit)?,
    val cheats: (() -> Unit)?,
    val restart: () -> Unit,
    val launchedExternally: Boolean,
    val exit: () -> Unit,
)
