/*
 * Joins a setting's section and name with "|", so section "GPU" and name "vsync" give "GPU|vsync".
 */
package app.util;

import app.settings.Setting;

/** The key a setting is stored and looked up under: "Section|name". */
public final class MathUtil {
    private MathUtil() {
    }

    public static String settingKey(Setting setting) {
        return settingKey(setting.getSection(), setting.getName());
    }

    public static String settingKey(String section, String name) {
        return section + "|" + name;
    }
}
