/*
 * Enables the plug-in in a new temporary data folder for each test, then drives it by joining,
 * moving and quitting players and by advancing ticks. It checks what each player received and
 * which callbacks ran. Time moves only through tick, and the countdown takes 20 ticks per second.
 */
package com.lanvora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvora.util.AutoAcceptManager;
import com.lanvora.util.MessageManager;
import com.lanvora.util.TogglesManager;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job through the plug-in as the server enables it, on the stand-in in stubs/. */
class LanvoRaTest {
    /**
     * The bundled teleport.cancelled text as players receive it, after its '&' codes have been
     * turned into '§' codes.
     */
    private static final String CANCELLED = "\u00a7cTeleport cancelled because you moved.";

    @TempDir
    Path dir;
    private final World world = new World();

    /** Enables the plug-in with the bundled config.yml, changed at the given path and value pairs. */
    private LanvoRa start(Object... settings) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(
                new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        // Arguments come as path, value pairs, so ("teleport.delay-seconds", 0) sets one value; an
        // odd count throws at settings[i + 1].
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        // The file is saved before the server starts, so ConfigManager.load finds config.yml
        // present and does not copy the bundled one over it.
        config.save(dir.resolve("config.yml").toFile());
        // Each start gives a new server with no players, listeners or pending tasks, so players
        // who joined before a second start in the same test receive nothing more.
        return (LanvoRa) Bukkit.start(dir.toFile());
    }

    private Location at(double x, double z) {
        return new Location(world, x, 64, z);
    }

    private static List<String> request(LanvoRa plugin, Player player, Location to, Player observer) {
        List<String> results = new ArrayList<>();
        plugin.getTeleportManager().teleport(player, to, observer, () -> results.add("success"), () -> results.add("failure"));
        return results;
    }

    private static void tick(int ticks) {
        Bukkit.getRegionScheduler().tick(ticks);
    }

    /**
     * Calls Bukkit.start directly rather than start(), so even config.yml has to be written out by
     * the plug-in itself.
     */
    @Test
    void startWritesTheBundledFiles() throws Exception {
        Bukkit.start(dir.toFile());
        for (String name : List.of("config.yml", "messages.yml", "toggles.yml", "autoaccept.yml")) {
            assertTrue(Files.exists(dir.resolve(name)), name);
        }
    }

    @Test
    void teleportWithNoDelayMovesAtOnceAndNoWorldFails() throws Exception {
        // With the delay at 0 there is no countdown, and one tick is enough for the move and the
        // success callback.
        LanvoRa plugin = start("teleport.delay-seconds", 0);
        Player alex = Bukkit.join("Alex", at(0, 0));
        Location target = at(50, 50);
        List<String> results = request(plugin, alex, target, null);
        tick(1);
        assertSame(target, alex.getLocation());
        assertEquals(List.of("success"), results);
        assertEquals("sound: ENTITY_ENDERMAN_TELEPORT 1.0 1.0", alex.received.get(alex.received.size() - 1));

        // A target with no world fails at once: the failure is checked without any tick passing.
        assertEquals(List.of("failure"), request(plugin, alex, new Location(null, 0, 0, 0), null));
    }

    @Test
    void countdownShowsEachSecondToPlayerAndObserverThenTeleports() throws Exception {
        LanvoRa plugin = start();
        Player alex = Bukkit.join("Alex", at(0, 0));
        Player sam = Bukkit.join("Sam", at(100, 100));
        List<String> results = request(plugin, alex, sam.getLocation(), sam);
        // With the default 3 s delay, 59 ticks show all three countdown steps but stop short of
        // the teleport; two more ticks, 61 in all, complete it.
        tick(59);
        List<String> bars = List.of("action bar: \u00a7eTeleporting Alex in 3s",
                "action bar: \u00a7eTeleporting Alex in 2s", "action bar: \u00a7eTeleporting Alex in 1s");
        assertEquals(bars, sam.received);
        // Alex hears the tick sound after the 2 s and 1 s bars but not after the first one, while
        // the observer gets only the bars.
        assertEquals(List.of(bars.get(0), bars.get(1), "sound: BLOCK_NOTE_BLOCK_HAT 1.0 1.0", bars.get(2),
                "sound: BLOCK_NOTE_BLOCK_HAT 1.0 1.0"), alex.received);
        assertEquals(List.of(), results);

        tick(2);
        assertSame(sam.getLocation(), alex.getLocation());
        assertEquals(List.of("success"), results);
    }

    /**
     * A second request made 30 ticks into the first replaces it, and neither of the first
     * request's callbacks runs, even 100 ticks later.
     */
    @Test
    void newerRequestReplacesTheOlder() throws Exception {
        LanvoRa plugin = start();
        Player alex = Bukkit.join("Alex", at(0, 0));
        List<String> first = request(plugin, alex, at(10, 10), null);
        tick(30);
        Location second = at(20, 20);
        List<String> results = request(plugin, alex, second, null);
        tick(100);
        assertEquals(List.of(), first);
        assertEquals(List.of("success"), results);
        assertSame(second, alex.getLocation());
    }

    @Test
    void horizontalMoveFromTheOriginCancelsButVerticalDoesNot() throws Exception {
        LanvoRa plugin = start();
        Player alex = Bukkit.join("Alex", at(0, 0));
        List<String> results = request(plugin, alex, at(50, 50), null);
        // Distance counts only across the ground from where the request began: rising to y 90 does
        // not cancel, nor does (0.6, 0.6), which lies sqrt(0.72) ≈ 0.85 away.
        alex.move(new Location(world, 0, 90, 0));
        alex.move(new Location(world, 0.6, 90, 0.6));
        tick(20);
        assertTrue(alex.received.contains("action bar: \u00a7eTeleporting Alex in 2s"));

        // (1, 0) lies 1.0 from the start and does cancel; the message goes to chat and to the
        // action bar, no callback runs, and Alex keeps the position he moved to.
        alex.move(new Location(world, 1, 90, 0));
        tick(100);
        assertEquals(List.of("chat: " + CANCELLED, "action bar: " + CANCELLED),
                alex.received.subList(alex.received.size() - 2, alex.received.size()));
        assertEquals(List.of(), results);
        assertEquals(1, alex.getLocation().getX());
    }

    @Test
    void moveDoesNotCancelWhenCancelOnMoveIsOff() throws Exception {
        LanvoRa plugin = start("teleport.cancel-on-move", false);
        Player alex = Bukkit.join("Alex", at(0, 0));
        List<String> results = request(plugin, alex, at(50, 50), null);
        alex.move(at(30, 30));
        tick(61);
        assertEquals(List.of("success"), results);
    }

    @Test
    void quitDropsThePendingTeleportAndOfflineAtTheEndFails() throws Exception {
        LanvoRa plugin = start();
        Player alex = Bukkit.join("Alex", at(0, 0));
        Player sam = Bukkit.join("Sam", at(5, 5));
        List<String> quitter = request(plugin, alex, at(50, 50), null);
        List<String> dropped = request(plugin, sam, at(50, 50), null);
        // quit fires the quit event while Alex is still online, and his pending teleport is
        // dropped without either callback.
        alex.quit();
        // Sam only goes offline, with no quit event, so his teleport stays pending and fails when
        // it falls due.
        sam.setOnline(false);
        tick(100);
        assertEquals(List.of(), quitter);
        assertEquals(List.of("failure"), dropped);
    }

    @Test
    void outdatedMessagesAreBackedUpAndReplaced() throws Exception {
        // Version 3 is below the bundled messages.yml's version, so the plug-in keeps this text in
        // messages.yml.old and writes the bundled messages in its place.
        String old = "message-version: 3\nteleport:\n  cancelled: old text\n";
        Files.writeString(dir.resolve("messages.yml"), old);
        LanvoRa plugin = start();
        assertEquals(old, Files.readString(dir.resolve("messages.yml.old")));
        assertEquals(CANCELLED, plugin.getMessageManager().get("teleport.cancelled"));
    }

    @Test
    void currentMessagesKeepEditsGainMissingKeysAndFormat() throws Exception {
        Files.writeString(dir.resolve("messages.yml"), "message-version: 4\nteleport:\n  cancelled: '&aStill {name}'\n");
        MessageManager messages = start().getMessageManager();
        // Placeholders come as key, value pairs; the value is colour-translated too (&l becomes
        // §l), and a trailing key without a value is ignored.
        assertEquals("\u00a7aStill \u00a7lAlex", messages.get("teleport.cancelled", "name", "&lAlex", "unpaired"));
        // The file lacked teleport.countdown, so this text comes from the bundled messages, and an
        // unknown key gives a missing-message line instead of null.
        assertEquals("\u00a7eTeleporting Sam in 2s", messages.get("teleport.countdown", "player", "Sam", "seconds", "2"));
        assertEquals("\u00a7cMissing message: teleport.nowhere", messages.get("teleport.nowhere"));
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dir.resolve("messages.yml").toFile());
        // The saved file holds the raw '&' text, and the key that was missing has been added to it
        // untranslated.
        assertEquals("&aStill {name}", saved.getString("teleport.cancelled"));
        assertEquals("&eTeleporting {player} in {seconds}s", saved.getString("teleport.countdown"));
        assertFalse(Files.exists(dir.resolve("messages.yml.old")));
    }

    @Test
    void notifySendAndActionBarFollowTheChatAndActionBarSwitches() throws Exception {
        // With chat off, notify still shows the action bar and returns true, while send writes to
        // chat regardless and adds the action bar, giving three entries.
        MessageManager messages = start("messages.chat", false).getMessageManager();
        Player alex = Bukkit.join("Alex", at(0, 0));
        assertTrue(messages.notify(alex, "teleport.cancelled"));
        messages.send(alex, "teleport.cancelled");
        assertEquals(List.of("action bar: " + CANCELLED, "chat: " + CANCELLED, "action bar: " + CANCELLED), alex.received);

        // With both switches off, notify shows nothing and returns false, actionBar is silent, and
        // send still writes to chat.
        messages = start("messages.chat", false, "messages.action-bar", false).getMessageManager();
        Player sam = Bukkit.join("Sam", at(0, 0));
        assertFalse(messages.notify(sam, "teleport.cancelled"));
        messages.actionBar(sam, "teleport.countdown");
        messages.send(sam, "teleport.cancelled");
        assertEquals(List.of("chat: " + CANCELLED), sam.received);
    }

    @Test
    void soundsAreClampedAndSilentWhenDisabledOrUnknown() throws Exception {
        // Volume 50.0 is clamped to 10.0 and pitch 0.1 to 0.5; an unknown denied sound plays
        // nothing at all, so only two sounds arrive.
        LanvoRa plugin = start("sounds.accepted.volume", 50.0, "sounds.accepted.pitch", 0.1, "sounds.denied.sound", "NO_SUCH_SOUND");
        Player alex = Bukkit.join("Alex", at(0, 0));
        plugin.getSoundManager().playAccepted(alex);
        plugin.getSoundManager().playDenied(alex);
        plugin.getSoundManager().playRequestReceived(alex);
        assertEquals(List.of("sound: ENTITY_PLAYER_LEVELUP 10.0 0.5", "sound: BLOCK_NOTE_BLOCK_PLING 1.0 1.0"), alex.received);

        plugin = start("sounds.enabled", false);
        Player sam = Bukkit.join("Sam", at(0, 0));
        plugin.getSoundManager().playRequestReceived(sam);
        assertEquals(List.of(), sam.received);
    }

    @Test
    void autoAcceptTogglesPersistsSkipsInvalidEntriesAndNamesPlayers() throws Exception {
        AutoAcceptManager auto = start().getAutoAcceptManager();
        UUID alex = Bukkit.join("Alex", at(0, 0)).getUniqueId();
        Player sam = Bukkit.join("Sam", at(0, 0));
        Player bob = Bukkit.join("Bob", at(0, 0));
        UUID stranger = UUID.randomUUID();
        // toggle returns true when it adds a player and false when it removes one, as the second
        // call for the stranger shows.
        assertTrue(auto.toggle(alex, sam.getUniqueId()));
        assertTrue(auto.toggle(alex, bob.getUniqueId()));
        assertTrue(auto.toggle(alex, stranger));
        bob.quit();
        // Bob is still named after quitting because the server still knows him; the stranger never
        // joined and has no name, so his UUID text is used instead.
        assertEquals(Set.of("Sam", "Bob", stranger.toString()), Set.copyOf(auto.getNames(alex)));
        assertFalse(auto.toggle(alex, stranger));

        // load rereads autoaccept.yml: Sam was saved, and the stranger removed by the second
        // toggle stays removed.
        auto.load();
        assertTrue(auto.isAutoAccepted(alex, sam.getUniqueId()));
        assertFalse(auto.isAutoAccepted(alex, stranger));

        Path file = dir.resolve("autoaccept.yml");
        // An entry that is not a UUID is skipped, both as a listed value and as a key, leaving
        // only Sam.
        Files.writeString(file, alex + ": [" + sam.getUniqueId() + ", not-a-uuid]\nnot-a-uuid: [" + sam.getUniqueId() + "]\n");
        auto.load();
        assertEquals(List.of("Sam"), auto.getNames(alex));
    }

    @Test
    void blockedPlayersPersistAcrossReloadAndInvalidKeysAreSkipped() throws Exception {
        TogglesManager toggles = start().getTogglesManager();
        UUID alex = UUID.randomUUID();
        UUID sam = UUID.randomUUID();
        toggles.setBlocked(alex, true);
        toggles.setBlocked(sam, true);
        toggles.setBlocked(sam, false);
        Path file = dir.resolve("toggles.yml");
        // An invalid key appended by hand is skipped on load, without losing the valid entries or
        // the removal of sam.
        Files.writeString(file, Files.readString(file) + "not-a-uuid: true\n");
        toggles.load();
        assertTrue(toggles.isBlocked(alex));
        assertFalse(toggles.isBlocked(sam));
    }
}
