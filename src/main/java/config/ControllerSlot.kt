package config

/** A player's controller choice: "auto" (the next free gamepad), "device" (the one with key) or "off". */
data class ControllerSlot(val mode: String = "auto", val key: String? = null, val name: String? = null)
