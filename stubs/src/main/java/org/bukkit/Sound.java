// Stand-in for the server API's Sound: the sounds that the bundled config.yml names.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_HAT,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_ENDERMAN_TELEPORT,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO
}
