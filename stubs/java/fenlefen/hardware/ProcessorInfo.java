// Stand-in for the hardware probe of the Xbox 360 emulator core (native, not to be had here). It
// reports the Vulkan device that `vulkanDevice` names; null stands for a device without Vulkan.
package fenlefen.hardware;

public final class ProcessorInfo {
    public static String vulkanDevice = "Stand-in Vulkan device";

    private ProcessorInfo() {
    }

    /** The name of the first Vulkan physical device, or null when there is none. */
    public static String gpu_get_physical_device_name_vk() {
        return vulkanDevice;
    }
}
