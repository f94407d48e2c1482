package fenlefen.emulator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.toml.TomlMapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the config API of the Xbox 360 core (fenlefen.emulator.Emulator), whose native
 * library is not available here. The TOML parsing and writing are handed to Jackson's TOML module.
 * Keys are "Section|name"; a config opened from a file is saved to it after every entry written.
 */
public final class Emulator {
    private Emulator() {
    }

    /** The config text is not valid TOML, or the file cannot be read or written. */
    public static final class ConfigFileException extends RuntimeException {
        public ConfigFileException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static final class Config {
        // Decimals keep their zeros: 1.0 reads back as 1.0, not 1.
        private static final TomlMapper MAPPER = TomlMapper.builder().disable(JsonNodeFeature.STRIP_TRAILING_BIGDECIMAL_ZEROES).build();
        private final ObjectNode root;
        private final File file;

        private Config(ObjectNode root, File file) {
            this.root = root;
            this.file = file;
        }

        public static Config open_config_file(String path) {
            File file = new File(path);
            try {
                return new Config(parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)), file);
            } catch (java.io.IOException e) {
                throw new ConfigFileException("Cannot read " + path, e);
            }
        }

        public static Config open_config_from_string(String text) {
            return new Config(parse(text), null);
        }

        private static ObjectNode parse(String text) {
            try {
                JsonNode node = MAPPER.readTree(text);
                return node instanceof ObjectNode ? (ObjectNode) node : MAPPER.createObjectNode();
            } catch (java.io.IOException e) {
                throw new ConfigFileException("Malformed config: " + e.getMessage(), e);
            }
        }

        /** The entry's value as text, or null when the config lacks it. */
        public synchronized String get_config_entry(String key) {
            int bar = key.indexOf('|');
            JsonNode table = bar < 0 ? root : root.get(key.substring(0, bar));
            JsonNode value = table == null ? null : table.get(key.substring(bar + 1));
            return value == null || value.isContainerNode() ? null : value.asText();
        }

        /**
         * Sets an entry, keeping the TOML type it already has (or guessing one for a new entry), and
         * saves the file when the config came from one.
         */
        public synchronized void save_config_entry(String key, String value) {
            int bar = key.indexOf('|');
            JsonNode section = bar < 0 ? root : root.get(key.substring(0, bar));
            ObjectNode table = section instanceof ObjectNode ? (ObjectNode) section : root.putObject(key.substring(0, bar));
            String name = key.substring(bar + 1);
            JsonNode old = table.get(name);
            boolean isBool = "true".equals(value) || "false".equals(value);
            if (isBool && (old == null || old.isBoolean())) {
                table.put(name, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d+") && (old == null || old.isIntegralNumber())) {
                table.put(name, Long.parseLong(value));
            } else if (value.matches("-?\\d+(\\.\\d+)?") && (old == null || old.isFloatingPointNumber())) {
                table.put(name, Double.parseDouble(value));
            } else {
                table.put(name, value);
            }
            if (file != null) {
                try {
                    Files.write(file.toPath(), MAPPER.writeValueAsString(root).getBytes(StandardCharsets.UTF_8));
                } catch (java.io.IOException e) {
                    throw new ConfigFileException("Cannot write " + file, e);
                }
            }
        }
    }
}
