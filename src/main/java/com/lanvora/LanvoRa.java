/*
 * Holds one instance of each of the six managers, created anew on every onEnable and handed out
 * through getters, which is how the managers and the tests reach one another; before onEnable has
 * run, every getter returns null.
 */
package com.lanvora;

import com.lanvora.teleport.TeleportManager;
import com.lanvora.util.AutoAcceptManager;
import com.lanvora.util.ConfigManager;
import com.lanvora.util.MessageManager;
import com.lanvora.util.SoundManager;
import com.lanvora.util.TogglesManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start: creates every manager, loads the settings first since the others read them,
 * then the messages and stored data, and registers the teleport listener.
 */
public class LanvoRa extends JavaPlugin {
    /**
     * Each field is set once per onEnable, so a second enable replaces every manager and
     * references kept from the earlier run point to the old objects.
     */
    private ConfigManager configManager;
    private MessageManager messageManager;
    private SoundManager soundManager;
    private TogglesManager togglesManager;
    private AutoAcceptManager autoAcceptManager;
    private TeleportManager teleportManager;

    @Override
    public void onEnable() {
        configManager = new ConfigManager(this);
        configManager.load();
        messageManager = new MessageManager(this);
        messageManager.load();
        soundManager = new SoundManager(this);
        togglesManager = new TogglesManager(this);
        togglesManager.load();
        autoAcceptManager = new AutoAcceptManager(this);
        autoAcceptManager.load();
        // Registered with the server as a listener, so player events reach it; in the tests a move
        // past the cancel distance, or a quit, ends a pending teleport.
        teleportManager = new TeleportManager(this);
        Bukkit.getPluginManager().registerEvents(teleportManager, this);
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TogglesManager getTogglesManager() {
        return togglesManager;
    }

    public AutoAcceptManager getAutoAcceptManager() {
        return autoAcceptManager;
    }

    public TeleportManager getTeleportManager() {
        return teleportManager;
    }
}
