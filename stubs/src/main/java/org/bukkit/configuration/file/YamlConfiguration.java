// Stand-in for the server API's YamlConfiguration: values at dotted paths over nested maps, read and
// written with SnakeYAML. Reads fall back to the defaults; isSet sees this file's own values only.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();
    private YamlConfiguration defaults;

    /** An unreadable or invalid file gives an empty configuration, as on the server. */
    public static YamlConfiguration loadConfiguration(File file) {
        try {
            return loadConfiguration(new FileReader(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (reader) {
            if (new Yaml().load(reader) instanceof Map<?, ?> data) config.root = section(data);
        } catch (IOException | YAMLException e) {
            Logger.getLogger("YamlConfiguration").warning("Cannot read YAML: " + e.getMessage());
        }
        return config;
    }

    /**
     * No parent folders are created here, unlike the server API, whose save makes them first.
     */
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }

    public Object get(String path) {
        Object value = find(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = map.get(parts[i]);
            if (!(child instanceof Map)) map.put(parts[i], child = new LinkedHashMap<String, Object>());
            map = section(child);
        }
        // A null value is stored under the key, so getKeys still lists it and save writes it; the
        // server API's set with null removes the key.
        map.put(parts[parts.length - 1], value);
    }

    public boolean isSet(String path) {
        return find(path) != null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    /** The keys at the top, or with deep set every path below, sections included. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(root, "", deep, keys);
        return keys;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof Map ? null : value.toString();
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) values.forEach(value -> list.add(String.valueOf(value)));
        return list;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public void setDefaults(YamlConfiguration defaults) {
        this.defaults = defaults;
    }

    public Options options() {
        return new Options();
    }

    /** The defaults already answer reads, so copying them adds nothing here; values reach the file when set. */
    public static class Options {
        /**
         * The argument is ignored; on the server, copyDefaults(true) makes default values count as
         * set, so isSet and getKeys there also see them.
         */
        public void copyDefaults(boolean copy) {
        }
    }

    private Object find(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) return null;
            value = map.get(part);
        }
        return value;
    }

    private static void collectKeys(Map<?, ?> map, String prefix, boolean deep, Set<String> keys) {
        map.forEach((key, value) -> {
            String path = prefix + key;
            keys.add(path);
            if (deep && value instanceof Map<?, ?> child) collectKeys(child, path + ".", true, keys);
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Object map) {
        return (Map<String, Object>) map;
    }
}
