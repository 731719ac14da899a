/*
 * Loads messages.yml, fills it with the bundled defaults, and renders keys with {name}
 * placeholders and colour translation. A key is either a plain string or a section with chat and
 * action-bar children. chatOrNull and getActionBar pick the variant, and send, notify and
 * actionBar deliver it under the configured chat and action-bar switches. load must run before any
 * lookup, since messages stays null until then.
 */
package com.lanvora.util;

import com.lanvora.LanvoRa;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MessageManager {
    /**
     * A file on disk whose message-version is below this is backed up and replaced by the bundled
     * copy.
     */
    private static final int MESSAGE_VERSION = 4;
    private final LanvoRa plugin;
    private YamlConfiguration messages;

    public MessageManager(LanvoRa plugin) {
        this.plugin = plugin;
    }

    public void load() {
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        } else {
            YamlConfiguration onDisk = YamlConfiguration.loadConfiguration(file);
            // A missing version reads as 0, so such a file always counts as outdated. The previous
            // backup is deleted first, so only the latest outdated copy is kept. If the rename
            // fails, the old file stays and is merged with the defaults below.
            if (onDisk.getInt("message-version", 0) < MESSAGE_VERSION) {
                File backup = new File(plugin.getDataFolder(), "messages.yml.old");
                if (backup.exists()) backup.delete();
                if (file.renameTo(backup)) {
                    plugin.saveResource("messages.yml", false);
                    plugin.getLogger().warning("messages.yml was outdated; the old file is backed up at messages.yml.old and the new defaults were written.");
                }
            }
        }
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(file);
        InputStream in = plugin.getResource("messages.yml");
        if (in != null) {
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(in, StandardCharsets.UTF_8));
            loaded.setDefaults(defaults);
            loaded.options().copyDefaults(true);
            // Each missing leaf key is copied in explicitly, so the save below writes new keys to
            // disk. Sections are skipped because their leaves are copied one by one.
            for (String key : defaults.getKeys(true)) {
                if (!defaults.isConfigurationSection(key) && !loaded.isSet(key)) loaded.set(key, defaults.get(key));
            }
        }
        try {
            loaded.save(file);
        } catch (Exception e) {
            plugin.getLogger().severe("Could not save messages.yml: " + e.getMessage());
        }
        messages = loaded;
    }

    public String get(String key, String... placeholders) {
        String value = chatOrNull(key, placeholders);
        // A missing key yields a visible placeholder text instead of null, so callers of get never
        // see null.
        return value != null ? value : ColorUtil.translate("&cMissing message: " + key);
    }

    public String getActionBar(String key, String... placeholders) {
        String value = messages.getString(key + ".action-bar");
        // A plain string key doubles as action-bar text only when there is no chat child. Example:
        // a key holding just a string shows in both chat and the action bar, while a section with
        // only chat gives no action bar.
        if (value == null && messages.getString(key + ".chat") == null) value = messages.getString(key);
        return value == null ? null : format(value, placeholders);
    }

    public void send(CommandSender sender, String key, String... placeholders) {
        String message = chatOrNull(key, placeholders);
        // Chat is sent here whatever the chat switch says; blank results are suppressed, so
        // setting a message to empty silences it.
        if (message != null && !message.isBlank()) sender.sendMessage(message);

        if (sender instanceof Player player && plugin.getConfigManager().isActionBarMessagesEnabled()) {
            String actionBar = getActionBar(key, placeholders);
            if (actionBar != null && !actionBar.isBlank()) player.sendActionBar(actionBar);
        }
    }

    /**
     * Returns whether anything was shown; a warning is logged when both channels are off or render
     * blank.
     */
    public boolean notify(Player player, String key, String... placeholders) {
        boolean sent = false;
        if (plugin.getConfigManager().isChatMessagesEnabled()) {
            String chat = chatOrNull(key, placeholders);
            if (chat != null && !chat.isBlank()) {
                player.sendMessage(chat);
                sent = true;
            }
        }
        if (plugin.getConfigManager().isActionBarMessagesEnabled()) {
            String actionBar = getActionBar(key, placeholders);
            if (actionBar != null && !actionBar.isBlank()) {
                player.sendActionBar(actionBar);
                sent = true;
            }
        }
        if (!sent) {
            plugin.getLogger().warning("Message key '" + key + "' produced no output for " + player.getName());
        }
        return sent;
    }

    public void actionBar(Player player, String key, String... placeholders) {
        if (!plugin.getConfigManager().isActionBarMessagesEnabled()) return;
        String actionBar = getActionBar(key, placeholders);
        if (actionBar != null && !actionBar.isBlank()) player.sendActionBar(actionBar);
    }

    private String chatOrNull(String key, String... placeholders) {
        String value = messages.getString(key + ".chat");
        if (value == null) value = messages.getString(key);
        return value == null ? null : format(value, placeholders);
    }

    private String format(String value, String... placeholders) {
        // Placeholders are name/value pairs, and a trailing unpaired name is ignored. Example:
        // ("seconds", "3") turns "in {seconds}s" into "in 3s".
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            value = value.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
        }
        return ColorUtil.translate(value);
    }
}
