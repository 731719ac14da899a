/*
 * Records, for each target player, the requesters whose requests are accepted automatically, and
 * persists them to autoaccept.yml as lists of UUID strings keyed by the target UUID. Lookups read
 * the concurrent map without locking. toggle changes it and then rewrites the whole file. load
 * must run first: until it sets the file, save writes nothing.
 */
package com.lanvora.util;

import com.lanvora.LanvoRa;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class AutoAcceptManager {
    private final LanvoRa plugin;
    private final Map<UUID, Set<UUID>> auto = new ConcurrentHashMap<>();
    private File file;

    public AutoAcceptManager(LanvoRa plugin) {
        this.plugin = plugin;
    }

    /**
     * Replaces the in-memory data with the file, copying the bundled default first if none exists.
     * An invalid target key skips its whole list, while an invalid requester skips only itself.
     * Targets left with no valid requesters are not stored.
     */
    public synchronized void load() {
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        file = new File(plugin.getDataFolder(), "autoaccept.yml");
        if (!file.exists()) plugin.saveResource("autoaccept.yml", false);
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(file);
        auto.clear();
        for (String key : loaded.getKeys(false)) {
            try {
                UUID target = UUID.fromString(key);
                Set<UUID> requesters = ConcurrentHashMap.newKeySet();
                for (String entry : loaded.getStringList(key)) {
                    try {
                        requesters.add(UUID.fromString(entry));
                    } catch (IllegalArgumentException ignored) {
                        plugin.getLogger().warning("Skipping invalid autoaccept.yml entry: " + entry);
                    }
                }
                if (!requesters.isEmpty()) auto.put(target, requesters);
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Skipping invalid autoaccept.yml key: " + key);
            }
        }
    }

    public boolean isAutoAccepted(UUID target, UUID requester) {
        Set<UUID> set = auto.get(target);
        return set != null && set.contains(requester);
    }

    /**
     * Adds the requester if absent and otherwise removes it, returning true when the pair is now
     * auto-accepted. Locking the map keeps one toggle from removing an emptied set while another
     * adds to it, and dropping empty sets keeps empty lists out of the file.
     */
    public boolean toggle(UUID target, UUID requester) {
        boolean added;
        synchronized (auto) {
            Set<UUID> set = auto.computeIfAbsent(target, k -> ConcurrentHashMap.newKeySet());
            added = set.add(requester);
            if (!added) {
                set.remove(requester);
                if (set.isEmpty()) auto.remove(target);
            }
        }
        save();
        return added;
    }

    /**
     * Names come in set iteration order, not the order they were added.
     */
    public List<String> getNames(UUID target) {
        Set<UUID> set = auto.get(target);
        List<String> names = new ArrayList<>();
        if (set != null) {
            for (UUID uuid : set) names.add(nameOf(uuid));
        }
        return names;
    }

    public synchronized void save() {
        if (file == null) return;
        YamlConfiguration config = new YamlConfiguration();
        for (Map.Entry<UUID, Set<UUID>> entry : auto.entrySet()) {
            List<String> requesters = new ArrayList<>();
            for (UUID uuid : entry.getValue()) requesters.add(uuid.toString());
            config.set(entry.getKey().toString(), requesters);
        }
        try {
            config.save(file);
        } catch (Exception e) {
            plugin.getLogger().severe("Could not save autoaccept.yml: " + e.getMessage());
        }
    }

    /**
     * Uses the online name first, then the server's cached offline name, and falls back to the
     * UUID string for a player it has never seen.
     */
    private String nameOf(UUID uuid) {
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) return online.getName();
        OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);
        String name = offline.getName();
        return name != null ? name : uuid.toString();
    }
}
