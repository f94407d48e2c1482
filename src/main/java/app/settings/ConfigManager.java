/*
 * Finds, creates and opens TOML config files, wrapping what Emulator.Config parses in a
 * SettingsDatabase. A missing file is created first, empty for a named config and a default copy
 * for the main one; a file the parser rejects is rewritten and parsed once more. The bundled
 * default text comes from the app assets through the held Context and is cached after the first
 * read.
 */
package app.settings;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import app.paths.AppPaths;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import fenlefen.emulator.Emulator;

public final class ConfigManager {

    public final Context context;

    /**
     * Null until readDefaultConfig first succeeds; after that it holds the asset text, which is
     * returned without rereading.
     */
    public String defaultConfig;

    public ConfigManager(Context context) {
        this.context = context;
    }

    /**
     * A parse failure after the reset to empty is not caught and reaches the caller.
     */
    public static SettingsDatabase openConfig(String configName) {
        File configFile = getConfigFile(configName);
        if (!configFile.exists()) {
            File parentFile = configFile.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            FilesKt.writeText(configFile, "", Charsets.UTF_8);
        }
        try {
            // open_config_file throws ConfigFileException without declaring it
            if (false) {
                throw (Emulator.ConfigFileException) null;
            }
            return new SettingsDatabase(Emulator.Config.open_config_file(configFile.getAbsolutePath()), true);
        } catch (Emulator.ConfigFileException e) {
            // Unreadable config: reset it to an empty one
            FilesKt.writeText(configFile, "", Charsets.UTF_8);
            return new SettingsDatabase(Emulator.Config.open_config_file(configFile.getAbsolutePath()), true);
        }
    }

    public static File getConfigFile(String configName) {
        // Example: configName "game" resolves to config/game.config.toml inside the directory of
        // the main config file.
        return new File(new File(AppPaths.getMainConfigFile().getParentFile(), "config"), configName.concat(".config.toml"));
    }

    public final String readDefaultConfig() {
        try {
            String cached = this.defaultConfig;
            if (cached != null) {
                return cached;
            }
            InputStream stream = this.context.getAssets().open("config/default_config.toml");
            String content;
            try {
                // The initial capacity is the larger of the default buffer size and the bytes
                // available now; copyTo grows the buffer as needed.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(ConstantsKt.DEFAULT_BUFFER_SIZE, stream.available()));
                ByteStreamsKt.copyTo(stream, buffer, ConstantsKt.DEFAULT_BUFFER_SIZE);
                content = new String(buffer.toByteArray(), Charsets.UTF_8);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    // closeFinally closes the stream and attaches any close failure to e as
                    // suppressed, so the read error is the one rethrown.
                    CloseableKt.closeFinally(stream, e);
                }
            }
            stream.close();
            this.defaultConfig = content;
            return content;
        } catch (Throwable throwable) {
            // Any failure, including a checked IOException from the asset, leaves the cache unset
            // and reaches the caller unchecked.
            throw sneakyThrow(throwable);
        }
    }

    public final void createDefaultConfig(File file) {
        if (file.exists()) {
            return;
        }
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        // A user-supplied default config takes precedence over the bundled asset
        File userDefault = new File(AppPaths.getBaseDir(), "default_config.toml");
        if (userDefault.exists()) {
            // Overwrite is false; the early return above ensures the target is absent, so the copy
            // does not fail on an existing file.
            FilesKt.copyTo(userDefault, file, false, ConstantsKt.DEFAULT_BUFFER_SIZE);
        } else {
            FilesKt.writeText(file, readDefaultConfig(), Charsets.UTF_8);
        }
    }

    public final SettingsDatabase loadConfig() {
        File configFile = AppPaths.getMainConfigFile();
        createDefaultConfig(configFile);
        try {
            // open_config_file throws ConfigFileException without declaring it
            if (false) {
                throw (Emulator.ConfigFileException) null;
            }
            return new SettingsDatabase(Emulator.Config.open_config_file(configFile.getAbsolutePath()), true);
        } catch (Emulator.ConfigFileException e) {
            // Unreadable config: restore the default one
            FilesKt.writeText(configFile, readDefaultConfig(), Charsets.UTF_8);
            // Recovery writes the bundled asset text, not the user default_config.toml that
            // createDefaultConfig prefers; a second failure propagates.
            return new SettingsDatabase(Emulator.Config.open_config_file(configFile.getAbsolutePath()), true);
        }
    }

    public final SettingsDatabase loadConfigFromString() {
        File configFile = AppPaths.getMainConfigFile();
        createDefaultConfig(configFile);
        // Parses the file's text instead of opening it by path, and passes false rather than true
        // to SettingsDatabase; there is no reset here, so a parse error reaches the caller.
        return new SettingsDatabase(Emulator.Config.open_config_from_string(FilesKt.readText(configFile, Charsets.UTF_8)), false);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
