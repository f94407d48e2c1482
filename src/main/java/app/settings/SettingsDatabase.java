/*
 * Wraps one opened config for reads and writes by section and name. Every access builds its key
 * with MathUtil.settingKey and goes to the config object, and once close() has run, every read and
 * write throws. close only sets the flag and does nothing to the config itself.
 */
package app.settings;

import app.util.MathUtil;

import fenlefen.emulator.Emulator;

/**
 * A single-use handle on one opened TOML config: entries are read and written by section and name
 * until close(). A handle opened from a file (writable) saves each entry to it as it is written;
 * one parsed from a string has no file behind it.
 */
public final class SettingsDatabase {
    public final Emulator.Config manager;
    public final boolean writable;
    public boolean closed;

    public SettingsDatabase(Emulator.Config config, boolean writable) {
        this.manager = config;
        this.writable = writable;
    }

    /** The entry as text, or null when the config lacks it. */
    public String getString(String section, String name) {
        if (this.closed) {
            throw new IllegalStateException("ConfigHandle already closed (single-use)");
        }
        // A missing entry comes back as null; ConfigStore.readAll skips those.
        return this.manager.get_config_entry(MathUtil.settingKey(section, name));
    }

    public void putString(String section, String name, String value) {
        if (this.closed) {
            throw new IllegalStateException("ConfigHandle already closed (single-use)");
        }
        this.manager.save_config_entry(MathUtil.settingKey(section, name), value);
    }

    public void putBoolean(String section, String name, boolean value) {
        // Booleans are stored as the literal text "true" or "false".
        putString(section, name, value ? "true" : "false");
    }

    public void close() {
        this.closed = true;
    }
}
