package config

/** A cheat from a game's mods folder: its menu name and the code the core applies. */
data class Cheat(val name: String, val code: String)
