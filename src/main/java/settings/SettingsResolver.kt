/*
 * The override text is compared in lower case, so "TRUE" or "On" count. Any other text, a missing
 * override or no overrides at all falls back to global.
 */
package settings

import config.GameOverrides
import config.Setting
import config.Settings

/** Resolves a switch: the game's override when it has one, else the global value. */
class SettingsResolver(settings: Settings, private val overrides: GameOverrides?) {
    fun resolve(setting: Setting, global: Boolean): Boolean =
        when (overrides?.get(setting)?.lowercase()) {
            "true", "1", "on" -> true
            "false", "0", "off" -> false
            else -> global
        }
}
