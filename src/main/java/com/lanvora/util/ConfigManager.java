/*
 * Loads config.yml into a YamlConfiguration and answers typed reads of it; load must run before
 * any getter, because config is null until then. A value of the wrong type, such as text where a
 * number is expected, gets the same fallback as a missing one.
 */
package com.lanvora.util;

import com.lanvora.LanvoRa;

import java.io.File;
import java.util.Locale;

import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads config.yml; a setting missing from the file falls back to the bundled default value.
 */
public class ConfigManager {
    private final LanvoRa plugin;
    private YamlConfiguration config;

    public ConfigManager(LanvoRa plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // The bundled config.yml is copied out only when no file exists yet, so edits made in the
        // data folder survive each load.
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        File file = new File(plugin.getDataFolder(), "config.yml");
        if (!file.exists()) plugin.saveResource("config.yml", false);
        config = YamlConfiguration.loadConfiguration(file);
    }

    public int getTeleportDelaySeconds() {
        return config.getInt("teleport.delay-seconds", 3);
    }

    public boolean isTeleportCancelOnMove() {
        return config.getBoolean("teleport.cancel-on-move", true);
    }

    public double getTeleportCancelDistance() {
        return config.getDouble("teleport.cancel-distance", 1.0D);
    }

    public boolean isChatMessagesEnabled() {
        return config.getBoolean("messages.chat", true);
    }

    public boolean isActionBarMessagesEnabled() {
        return config.getBoolean("messages.action-bar", true);
    }

    public boolean isSoundsEnabled() {
        return config.getBoolean("sounds.enabled", true);
    }

    /** The Sound named at the path, or def when the name is unset or no such sound exists. */
    public Sound getSound(String path, Sound def) {
        String name = config.getString(path);
        if (name == null) return def;
        try {
            // The name is upper-cased with Locale.ROOT, so block_note_block_hat still matches
            // BLOCK_NOTE_BLOCK_HAT whatever the server's locale is.
            return Sound.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    public double getDouble(String path, double def, double min, double max) {
        // Clamps into [min, max]: with min 0.5 and max 2.0, a stored 0.1 gives min(2.0, 0.1) =
        // 0.1, then max(0.5, 0.1) = 0.5; a missing value takes def and is clamped the same way.
        return Math.max(min, Math.min(max, config.getDouble(path, def)));
    }
}
