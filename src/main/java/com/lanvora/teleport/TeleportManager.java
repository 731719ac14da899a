/*
 * Runs teleports, either at once or after a countdown that ticks once per second on the player's
 * own scheduler. A delayed request is stored as a PendingTeleport keyed by player UUID. The
 * repeating task, the move listener and the quit listener each remove that entry. The task and
 * move listener act only when the entry they find or remove is the exact object they hold, so a
 * replaced or cancelled request is never finished twice. Finishing goes through teleportAsync, and
 * the callbacks run on the region scheduler at the destination.
 */
package com.lanvora.teleport;

import com.lanvora.LanvoRa;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class TeleportManager implements Listener {
    private final LanvoRa plugin;
    /**
     * At most one pending teleport per player; a newer request replaces the older one.
     */
    private final Map<UUID, PendingTeleport> pending = new ConcurrentHashMap<>();

    public TeleportManager(LanvoRa plugin) {
        this.plugin = plugin;
    }

    /**
     * observer may be null and only receives the countdown action bars; onFailure runs straight
     * away when the destination has no world.
     */
    public void teleport(Player player, Location location, Player observer, Runnable onSuccess, Runnable onFailure) {
        World world = location.getWorld();
        if (world == null) {
            onFailure.run();
            return;
        }

        int delay = plugin.getConfigManager().getTeleportDelaySeconds();
        // A delay of zero or less skips the countdown and the move check entirely.
        if (delay <= 0) {
            teleportNow(player, location, onSuccess, onFailure);
            return;
        }

        // The start position is captured here, so onMove measures the distance from where the
        // countdown began, not from the previous move.
        PendingTeleport p = new PendingTeleport(player, location, player.getLocation(), observer, onSuccess, onFailure);
        // Replacing an earlier request cancels its task but runs neither of its callbacks; the
        // identity check in the task also stops it if the cancel lands late.
        PendingTeleport old = pending.put(player.getUniqueId(), p);
        if (old != null && old.task != null) old.task.cancel();

        // The full delay is shown right away because the first tick only comes one second later.
        showCountdown(p, delay);

        // Example with delay 3: 3 is shown now, then 2 and 1 with a countdown sound, and the third
        // tick reaches 0 and teleports about three seconds after the call.
        AtomicInteger secondsLeft = new AtomicInteger(delay);
        // Runs every 20 ticks after an initial 20, which is one second at the normal tick rate;
        // the retired callback does nothing, so cleanup for a removed player is left to onQuit.
        p.task = player.getScheduler().runAtFixedRate(plugin, task -> {
            // The request was cancelled or replaced, so this task stops without acting.
            if (pending.get(player.getUniqueId()) != p) {
                task.cancel();
                return;
            }

            int left = secondsLeft.decrementAndGet();
            if (left <= 0) {
                task.cancel();
                completeTeleport(p);
                return;
            }

            showCountdown(p, left);
            plugin.getSoundManager().playCountdown(player);
        }, () -> {}, 20L, 20L);
    }

    /**
     * Both recipients get the same key with the moving player's name and the seconds left;
     * actionBar itself does nothing when action bars are disabled.
     */
    private void showCountdown(PendingTeleport p, int seconds) {
        String mover = p.player.getName();
        String value = String.valueOf(seconds);

        plugin.getMessageManager().actionBar(
                p.player,
                "teleport.countdown",
                "player", mover,
                "seconds", value
        );

        if (p.observer != null && p.observer.isOnline()) {
            plugin.getMessageManager().actionBar(
                    p.observer,
                    "teleport.countdown",
                    "player", mover,
                    "seconds", value
            );
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        PendingTeleport p = pending.get(player.getUniqueId());
        // Moves matter only while a teleport is pending and cancel-on-move is enabled.
        if (p == null || !plugin.getConfigManager().isTeleportCancelOnMove()) return;

        Location from = event.getFrom();
        Location to = event.getTo();
        if (from == null || to == null) return;

        // Only horizontal distance counts, so jumping or falling never cancels. Example: origin
        // x=0 z=0 and a move to x=3 z=4 gives 5, which cancels when the configured distance is 5
        // or less.
        double dx = to.getX() - p.origin.getX();
        double dz = to.getZ() - p.origin.getZ();
        if (Math.hypot(dx, dz) < plugin.getConfigManager().getTeleportCancelDistance()) return;

        // Removing by identity avoids cancelling a request that replaced this one after the get,
        // and sends the cancel message at most once.
        if (pending.remove(player.getUniqueId()) == p) {
            if (p.task != null) p.task.cancel();
            plugin.getMessageManager().notify(player, "teleport.cancelled");
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Quitting drops the request silently; neither callback runs.
        PendingTeleport p = pending.remove(event.getPlayer().getUniqueId());
        if (p != null && p.task != null) p.task.cancel();
    }

    private void completeTeleport(PendingTeleport p) {
        // Another path already removed or replaced this entry, so it is not finished again.
        if (pending.remove(p.player.getUniqueId()) != p) return;
        // The player left between ticks, so the teleport is reported as failed.
        if (!p.player.isOnline()) {
            p.onFailure.run();
            return;
        }
        teleportNow(p.player, p.destination, p.onSuccess, p.onFailure);
    }

    private void teleportNow(Player player, Location location, Runnable onSuccess, Runnable onFailure) {
        World world = location.getWorld();
        if (world == null) {
            onFailure.run();
            return;
        }

        // whenComplete can fire off the region thread, so the callbacks are moved to the
        // destination's region; an exceptional completion gives a null success, which
        // Boolean.TRUE.equals treats as failure.
        player.teleportAsync(location).whenComplete((success, error) ->
                Bukkit.getRegionScheduler().run(plugin, location, task -> {
                    if (Boolean.TRUE.equals(success)) {
                        onSuccess.run();
                        plugin.getSoundManager().playTeleport(player);
                    } else {
                        onFailure.run();
                    }
                })
        );
    }

    /**
     * The task field is set after construction because the task is scheduled only once the entry
     * is already in the map.
     */
    private static final class PendingTeleport {
        final Player player;
        final Location destination;
        final Location origin;
        final Player observer;
        final Runnable onSuccess;
        final Runnable onFailure;
        ScheduledTask task;

        PendingTeleport(Player player, Location destination, Location origin, Player observer, Runnable onSuccess, Runnable onFailure) {
            this.player = player;
            this.destination = destination;
            this.origin = origin;
            this.observer = observer;
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }
    }
}
