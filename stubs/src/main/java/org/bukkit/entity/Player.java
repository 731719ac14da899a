// Stand-in for the server API's Player: it keeps, and prints, each chat message, action bar, sound
// and teleport that reaches it. move and quit are the host's side, firing the server's events.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Player extends OfflinePlayer implements CommandSender {
    public final List<String> received = new ArrayList<>();
    private Location location;
    private boolean online = true;

    public Player(String name, Location location) {
        super(UUID.randomUUID(), name);
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isOnline() {
        return online;
    }

    /** Host side: the connection is gone, before the server has fired any quit event. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public EntityScheduler getScheduler() {
        return new EntityScheduler();
    }

    /**
     * Always completes true here; Paper's completes false when the teleport is cancelled.
     */
    public CompletableFuture<Boolean> teleportAsync(Location to) {
        location = to;
        receive("teleported to " + to);
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public void sendMessage(String message) {
        receive("chat: " + message);
    }

    public void sendActionBar(String message) {
        receive("action bar: " + message);
    }

    /**
     * The location is ignored; Bukkit plays the sound there.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        receive("sound: " + sound + " " + volume + " " + pitch);
    }

    public void move(Location to) {
        Bukkit.getPluginManager().callEvent(new PlayerMoveEvent(this, location, to));
        location = to;
    }

    public void quit() {
        Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(this));
        online = false;
    }

    private void receive(String what) {
        received.add(what);
        System.out.println(getName() + " <- " + what);
    }
}
