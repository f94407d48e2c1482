/*
 * Keeps the main config open between open and close, with every access synchronized on the
 * instance.
 */
package repository;

import app.settings.ConfigManager;
import app.settings.Setting;
import app.settings.SettingsDatabase;

import settings.SettingsCatalog;
import app.paths.AppEnvironment;

/**
 * The settings list's open handle on the main Xbox 360 config. The list's writers go through
 * database under this object's lock and set dirty once they changed the file.
 */
public final class SettingsRepository {
    /**
     * Must be set before open, which reads its context and loads the config through it.
     */
    public ConfigManager store;
    public SettingsDatabase database;
    public boolean dirty;

    /** No flags are defined: the list passes 0. */
    public SettingsRepository(int flags) {
    }

    /** Opens the main config (created from the defaults when missing) if it is not open yet. */
    public synchronized void open() {
        // Opening twice does nothing; after close, the next open loads the config again.
        if (this.database == null) {
            AppEnvironment.init(this.store.context);
            this.database = this.store.loadConfig();
        }
    }

    /** The setting's value in the open config, or its default when the config lacks it. */
    public synchronized String getValue(Setting setting) {
        SettingsDatabase db = this.database;
        if (db == null) {
            // Reading before open or after close fails here rather than with a null pointer
            // further on.
            throw new IllegalStateException("SettingsRepository not open()ed");
        }
        String value = db.getString(setting.getSection(), setting.getName());
        return value != null ? value : SettingsCatalog.defaultOf(setting);
    }

    public synchronized void close() {
        if (this.database != null) {
            this.database.close();
            // Cleared so that the next open reloads the config, and getValue refuses until then.
            this.database = null;
        }
    }
}
