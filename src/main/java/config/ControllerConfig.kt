/*
 * Holds the parsed controllers.json set-up and maps connected gamepads to the four pads. Profiles
 * are looked up by the device's descriptor key, then "default", then the built-in default. assign
 * makes two passes over the slots, so a device pinned to a slot is claimed before any auto slot
 * can take it.
 */
package config

import android.view.InputDevice

/**
 * The controller set-up of controllers.json: the four player slots, a profile per gamepad key
 * ("u:<descriptor>", or "default" for any gamepad) and the names last seen for the keys.
 */
class ControllerConfig(
    val slots: List<ControllerSlot>,
    val profiles: Map<String, ControllerProfile>,
    val names: Map<String, String?>,
) {
    /**
     * A device with no profile of its own uses the "default" profile, and without that
     * ControllerProfile.DEFAULT.
     */
    fun profileFor(device: InputDevice): ControllerProfile =
        profiles["u:" + device.descriptor] ?: profiles["default"] ?: ControllerProfile.DEFAULT

    /**
     * Gives each connected gamepad (device id) a pad: slots set to a device take it when it is
     * connected, then the auto slots take the others in order; slots set off take none.
     */
    fun assign(devices: List<InputDevice>): Map<Int, Int> {
        val result = LinkedHashMap<Int, Int>()
        // If two device slots name the same gamepad, the later slot wins because its entry
        // overwrites the earlier one.
        slots.forEachIndexed { pad, slot ->
            if (slot.mode == "device") devices.firstOrNull { "u:" + it.descriptor == slot.key }?.let { result[it.id] = pad }
        }
        val free = devices.filter { it.id !in result }.iterator()
        // Example: slots auto, device u:A, off, auto with A (id 5) and B (id 7) connected gives 5
        // to pad 1 and 7 to pad 0, and pad 3 stays empty.
        slots.forEachIndexed { pad, slot ->
            if (slot.mode == "auto" && free.hasNext()) result[free.next().id] = pad
        }
        return result
    }
}
