/*
 * Plays configured sounds for request and teleport events. Each public method names a config
 * section holding sound, volume and pitch. Nothing plays when the player is null, when sounds are
 * disabled, or when the section's sound does not resolve.
 */
package com.lanvora.util;

import com.lanvora.LanvoRa;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class SoundManager {
    private final LanvoRa plugin;

    public SoundManager(LanvoRa plugin) {
        this.plugin = plugin;
    }

    public void playRequestReceived(Player player) {
        play(player, "sounds.request-received");
    }

    public void playAccepted(Player player) {
        play(player, "sounds.accepted");
    }

    public void playDenied(Player player) {
        play(player, "sounds.denied");
    }

    public void playTeleport(Player player) {
        play(player, "sounds.teleport");
    }

    public void playCountdown(Player player) {
        play(player, "sounds.countdown");
    }

    private void play(Player player, String path) {
        if (player == null || !plugin.getConfigManager().isSoundsEnabled()) return;

        Sound sound = plugin.getConfigManager().getSound(path + ".sound", null);
        if (sound == null) return;

        float volume = (float) plugin.getConfigManager().getDouble(path + ".volume", 1.0D, 0.0D, 10.0D);
        float pitch = (float) plugin.getConfigManager().getDouble(path + ".pitch", 1.0D, 0.5D, 2.0D);
        // Player.playSound plays only for this player, at their current position.
        player.playSound(player.getLocation(), sound, volume, pitch);
    }
}
