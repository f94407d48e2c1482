/*
 * Holds one game's Xbox 360 config overrides next to the values it inherits. load fills inherited
 * from the main config and values from the game's config, reading only the settings in
 * SettingsCatalog.all. Callers then change values directly or through remove. write replaces the
 * game's file with exactly what values holds. Every handle opened is closed in a finally block, so
 * a read failure still closes it.
 */
package config;

import app.settings.ConfigManager;
import app.settings.IntRangeSetting;
import app.settings.Setting;
import app.settings.SettingsDatabase;
import app.util.MathUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;

import settings.SettingsCatalog;
import app.paths.AppEnvironment;

/**
 * One game's overrides of the Xbox 360 config, held by setting key until write() saves them to
 * config/<game key>.config.toml. A setting the game does not override inherits the main config's
 * value, or the catalogue's default when the main config lacks it.
 */
public final class ConfigStore {
    public final ConfigManager manager;
    public final String gameKey;
    /**
     * Keyed by MathUtil.settingKey; only these entries are written, and an absent key means the
     * setting is inherited.
     */
    public final LinkedHashMap<String, String> values = new LinkedHashMap<>();
    private final HashMap<String, String> inherited = new HashMap<>();

    public ConfigStore(ConfigManager manager, String gameKey) {
        this.manager = manager;
        this.gameKey = gameKey;
    }

    /** Reads the main config and the game's overrides. A malformed main config throws. */
    public void load() {
        AppEnvironment.init(this.manager.context);
        // Both maps are emptied first, so a reload does not keep entries the files no longer have.
        this.inherited.clear();
        this.values.clear();
        SettingsDatabase main = this.manager.loadConfigFromString();
        try {
            readAll(main, this.inherited);
        } finally {
            main.close();
        }
        SettingsDatabase game = ConfigManager.openConfig(this.gameKey);
        try {
            readAll(game, this.values);
        } finally {
            game.close();
        }
    }

    /**
     * Settings the config lacks are left out of the map, so they fall through to the next source.
     */
    private static void readAll(SettingsDatabase db, HashMap<String, String> into) {
        for (Setting setting : SettingsCatalog.all) {
            String value = db.getString(setting.getSection(), setting.getName());
            if (value != null) {
                into.put(MathUtil.settingKey(setting), value);
            }
        }
    }

    /** The value the game inherits for the setting. */
    public String defaultValue(Setting setting) {
        String value = this.inherited.get(MathUtil.settingKey(setting));
        // Used when the main config lacks the setting.
        return value != null ? value : SettingsCatalog.defaultOf(setting);
    }

    /** The game's value of a range setting: its override, else the inherited one. */
    public int intValue(IntRangeSetting setting) {
        String value = this.values.get(MathUtil.settingKey(setting));
        try {
            // If no source has a value, parseInt(null) also throws NumberFormatException. That
            // means an override such as "abc", or no value at all, ends with the setting's own
            // defaultValue.
            return Integer.parseInt(value != null ? value : defaultValue(setting));
        } catch (NumberFormatException e) {
            return setting.defaultValue;
        }
    }

    public void remove(Setting setting) {
        this.values.remove(MathUtil.settingKey(setting));
    }

    /** Replaces the game's config file with the overrides held now. */
    public void write() throws IOException {
        File file = ConfigManager.getConfigFile(this.gameKey);
        // Creates the config folder on the first write for any game.
        file.getParentFile().mkdirs();
        // Truncating the file first means removed overrides disappear; the handle opened after it
        // saves each entry as it is written.
        Files.write(file.toPath(), new byte[0]);
        SettingsDatabase db = ConfigManager.openConfig(this.gameKey);
        try {
            for (Setting setting : SettingsCatalog.all) {
                String value = this.values.get(MathUtil.settingKey(setting));
                if (value != null) {
                    db.putString(setting.getSection(), setting.getName(), value);
                }
            }
        } finally {
            db.close();
        }
    }
}
