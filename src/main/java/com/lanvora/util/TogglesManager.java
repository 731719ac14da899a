/*
 * Tracks which players block requests and persists this to toggles.yml as UUID-to-boolean entries.
 * setBlocked stores only true and removes the entry otherwise, so unset and false both read as not
 * blocked. load must run first: until it sets the file, save writes nothing.
 */
package com.lanvora.util;

import com.lanvora.LanvoRa;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;

public class TogglesManager {
    private final LanvoRa plugin;
    private final Map<UUID, Boolean> blocked = new ConcurrentHashMap<>();
    private File file;

    public TogglesManager(LanvoRa plugin) {
        this.plugin = plugin;
    }

    public synchronized void load() {
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        file = new File(plugin.getDataFolder(), "toggles.yml");
        if (!file.exists()) plugin.saveResource("toggles.yml", false);
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(file);
        blocked.clear();
        for (String key : loaded.getKeys(false)) {
            try {
                // False values from the file stay in the map; isBlocked treats them like absent
                // entries, and the next save writes them back.
                blocked.put(UUID.fromString(key), loaded.getBoolean(key));
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Skipping invalid toggles.yml key: " + key);
            }
        }
    }

    public boolean isBlocked(UUID uuid) {
        Boolean value = blocked.get(uuid);
        return value != null && value;
    }

    /**
     * Each change rewrites the whole file synchronously.
     */
    public void setBlocked(UUID uuid, boolean value) {
        if (value) blocked.put(uuid, true);
        else blocked.remove(uuid);
        save();
    }

    public synchronized void save() {
        if (file == null) return;
        YamlConfiguration config = new YamlConfiguration();
        for (Map.Entry<UUID, Boolean> entry : blocked.entrySet()) {
            config.set(entry.getKey().toString(), entry.getValue());
        }
        try {
            config.save(file);
        } catch (Exception e) {
            plugin.getLogger().severe("Could not save toggles.yml: " + e.getMessage());
        }
    }
}
