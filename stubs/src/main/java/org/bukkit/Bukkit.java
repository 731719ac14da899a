// Stand-in for the server API's Bukkit: the server's entry point, holding the players that joined, the
// registered listeners and the one tick clock. start and join are the host's side.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Bukkit {
    private static final Map<UUID, Player> players = new HashMap<>();
    private static PluginManager pluginManager = new PluginManager();
    private static RegionScheduler regionScheduler = new RegionScheduler();

    private Bukkit() {
    }

    /** Starts a fresh server and enables the plug-in that plugin.yml names as main, with the given data folder. */
    public static JavaPlugin start(File dataFolder) throws ReflectiveOperationException {
        players.clear();
        pluginManager = new PluginManager();
        regionScheduler = new RegionScheduler();
        String main = YamlConfiguration.loadConfiguration(new InputStreamReader(
                Bukkit.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)).getString("main");
        JavaPlugin plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        plugin.enable(dataFolder);
        return plugin;
    }

    public static Player join(String name, Location location) {
        Player player = new Player(name, location);
        players.put(player.getUniqueId(), player);
        return player;
    }

    public static Player getPlayer(UUID uuid) {
        Player player = players.get(uuid);
        return player != null && player.isOnline() ? player : null;
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player known = players.get(uuid);
        return known != null ? known : new OfflinePlayer(uuid, null);
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static RegionScheduler getRegionScheduler() {
        return regionScheduler;
    }
}
