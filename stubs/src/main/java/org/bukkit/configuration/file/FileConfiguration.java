// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Flat YAML settings: each value that the file lacks is answered from the defaults. */
public class FileConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public FileConfigurationOptions options() {
        return options;
    }

    /**
     * Keys are matched whole, so a dotted path does not descend into nested maps as it does in
     * Bukkit.
     */
    private Object get(String path) {
        return values.getOrDefault(path, defaults.get(path));
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        // A non-boolean value gives false here, whereas Bukkit falls back to the default.
        return Boolean.TRUE.equals(get(path));
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public void setDefaults(Reader yaml) {
        read(yaml, defaults);
    }

    public void load(File file) throws IOException {
        try (Reader reader = new FileReader(file)) {
            read(reader, values);
        }
    }

    /** Writes the values, and with copyDefaults on, the defaults that they lack. */
    public void save(File file) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>(options.copyDefaults() ? defaults : Map.of());
        out.putAll(values);
        DumperOptions style = new DumperOptions();
        style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            new Yaml(style).dump(out, writer);
        }
    }

    private static void read(Reader yaml, Map<String, Object> into) {
        Map<String, Object> read = new Yaml().load(yaml);
        if (read != null) {
            into.putAll(read);
        }
    }
}
