// Stand-in for the server API's CommandSender: anything that can be sent a chat message.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
