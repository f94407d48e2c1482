/*
 * Holds the GPU probe's Vulkan device name; volatile makes a write on one thread visible to
 * readers on others.
 */
package storage;

/** What the Xbox 360 core's GPU probe found (its files are under app.paths.AppPaths). */
public final class XeniaStorage {
    /** The Vulkan device's name; null before the probe and when the device has no Vulkan. */
    public static volatile String vulkanInfo;

    private XeniaStorage() {
    }
}
