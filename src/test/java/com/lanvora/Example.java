package com.lanvora;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * The server's part of a run, on the stand-in in stubs/: it starts the server with the plug-in that
 * plugin.yml names, joins two players, asks one countdown teleport and lets the ticks pass; each
 * player prints what reaches it.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        // The cast holds only while plugin.yml names LanvoRa as main.
        LanvoRa plugin = (LanvoRa) Bukkit.start(new File("target/example-server"));
        World world = new World();
        Player alex = Bukkit.join("Alex", new Location(world, 0, 64, 0));
        Player sam = Bukkit.join("Sam", new Location(world, 100, 64, 100));
        plugin.getTeleportManager().teleport(alex, sam.getLocation(), sam,
                () -> System.out.println("Alex arrived at Sam"), () -> System.out.println("Alex could not be moved"));
        // Delay seconds at 20 ticks each, plus one so the countdown's last tick runs: 3 seconds
        // gives 61 ticks.
        Bukkit.getRegionScheduler().tick(plugin.getConfigManager().getTeleportDelaySeconds() * 20 + 1);
    }
}
