package config

/** The numbered run logs under <files>/logs/current. */
object GameLog {
    /** Matches "game-<run>-<name>.log"; group 1 is the run number. */
    @JvmField
    val FILE_PATTERN = Regex("game-(\\d+)-.*\\.log")
}
