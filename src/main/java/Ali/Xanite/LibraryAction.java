/*
 * Actions a library entry can offer, from per-game settings to About.
 */
package Ali.Xanite;

public enum LibraryAction {
    PER_GAME_SETTINGS,
    LOAD_SAVE,
    ADD_SHORTCUT,
    SET_CUSTOM_COVER,
    REMOVE_CUSTOM_COVER,
    DELETE_GAME,
    ABOUT,
}
