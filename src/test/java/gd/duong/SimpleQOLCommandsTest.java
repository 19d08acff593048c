package gd.duong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in on the stand-in server in a fresh folder, as a real server loads it.
 */
class SimpleQOLCommandsTest {

    @TempDir
    Path folder;

    /** Writes config.yml before the first start; the plug-in adds the keys it lacks. */
    Path config(String yaml) throws Exception {
        Path file = Files.createDirectories(folder.resolve("plugins/SimpleQOLCommands")).resolve("config.yml");
        return Files.writeString(file, yaml);
    }

    /** Plays the script's input lines and checks that the server prints exactly its lines in brackets. */
    void check(String script) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String input = script.lines().filter(l -> !l.startsWith("[")).collect(Collectors.joining("\n"));
        StandInServer.run(folder.toFile(), new BufferedReader(new StringReader(input)), new PrintStream(out));
        assertEquals(script.lines().filter(l -> l.startsWith("[")).collect(Collectors.joining("\n")),
                out.toString().strip());
    }

    @Test
    void enableAddsMissingConfigKeys() throws Exception {
        Path file = config("# kept\nmax-homes: 2\n");
        check("");
        assertEquals(8, Files.readAllLines(file).size());
    }

    @Test
    void home() throws Exception {
        check("""
        alice /home set 1 base
        [alice] Home 1 ('base') set!
        alice move 1 2 3
        alice /home set 2
        [alice] Home 2 ('Home 2') set!
        alice /home list
        [alice] --- Your Homes ---
        [alice]   1. base (X:0, Y:64, Z:0 in world)
        [alice]   2. Home 2 (X:1, Y:2, Z:3 in world)
        [alice] --------------------
        alice /home tp BASE
        [alice] Teleported to home 'base'!
        alice /home setname 2 base
        [alice] A home with the name 'base' already exists. Please choose a different name.
        alice /home delete base
        [alice] Home 1 ('base') deleted!
        alice tab home tp\s
        [alice tab] [2, home 2]
        console /home
        [console] Only players can use this command.
        """);
    }

    @Test
    void homeLimitDelayAndRestart() throws Exception {
        config("teleport-wait-time-seconds: 1\nmax-homes: 1\n");
        check("""
        alice /home set 1
        [alice] Home 1 ('Home 1') set!
        alice /home set 2
        [alice] You have reached your maximum of 1 homes. Delete an existing home or upgrade your rank!
        alice move 9 9 9
        alice /home tp 1
        [alice] Teleporting to home 'Home 1' in 1 seconds. Do not move from your block!
        alice move 20 9 9
        wait 1
        [alice] Teleport cancelled because you moved!
        """);
        check("""
        alice /home tp 1
        [alice] Teleporting to home 'Home 1' in 1 seconds. Do not move from your block!
        wait 1
        [alice] Teleported to home 'Home 1'!
        """);
    }

    @Test
    void spawnAndBack() throws Exception {
        check("""
        alice /back
        [alice] You have no previous location to return to.
        alice move 5 7 5
        alice /spawn
        [alice] Teleported to spawn!
        alice /back
        [alice] Teleported back to your previous location!
        alice die
        alice /back
        [alice] Teleported back to your previous location!
        alice status
        [alice status] world 5 7 5
        """);
    }

    @Test
    void tpa() throws Exception {
        check("""
        bob move 5 5 5
        alice /tpa bob
        [alice] Teleport request sent to bob.
        [bob] alice wants to teleport to you. Type /tpa accept or /tpa deny.
        bob /tpa accept
        [alice] Teleported to bob!
        [bob] Teleport request from alice accepted.
        alice status
        [alice status] world 5 5 5
        carol /tpa bob
        [carol] Teleport request sent to bob.
        [bob] carol wants to teleport to you. Type /tpa accept or /tpa deny.
        carol quit
        bob /tpa deny
        [bob] You have no pending teleport request.
        alice /tpa alice
        [alice] You cannot send a teleport request to yourself.
        alice /tpa carol
        [alice] Player 'carol' is not online.
        alice tab tpa\s
        [alice tab] [accept, bob, deny]
        """);
    }

    @Test
    void warps() throws Exception {
        check("""
        alice move 1 2 3
        alice /warp set Mine
        [alice] Warp 'Mine' set!
        alice /warp set spot
        [alice] Warp 'spot' set!
        alice /warp delete spot
        [alice] Warp 'spot' deleted!
        alice tab warp\s
        [alice tab] [delete, list, mine, set]
        """);
        check("""
        alice /warp mine
        [alice] Teleported to warp 'mine'!
        alice status
        [alice status] world 1 2 3
        alice /warp
        [alice] Warps: mine
        alice /warp spot
        [alice] Warp 'spot' not found!
        """);
    }

    @Test
    void trashKeepsItemsUntilTheTimedClear() throws Exception {
        check("""
        alice give STONE 10
        alice /trash
        alice put STONE 4
        alice give DIRT 5
        wait 89
        alice /trashall
        [alice] Moved your whole inventory to the trash.
        alice status
        [alice status] world 0 64 0, open Trash [STONE x 10, DIRT x 5]
        wait 1
        [alice] Your trash has been emptied.
        """);
    }

    @Test
    void trashNoticeOnActionBarAndBinDroppedOnQuit() throws Exception {
        config("trash-clear-notification-type: ACTION_BAR\n");
        check("""
        alice give STONE 1
        alice /trashall
        [alice] Moved your whole inventory to the trash.
        bob give STONE 1
        bob /trashall
        [bob] Moved your whole inventory to the trash.
        bob quit
        wait 90
        [alice action bar] Your trash has been emptied.
        """);
    }

    @Test
    void hatAndStack() throws Exception {
        check("""
        alice /hat
        [alice] You must hold an item to wear it as a hat.
        alice give DIAMOND_HELMET 1
        alice give ENDER_PEARL 10
        alice give DIAMOND_SWORD 1
        alice give ENDER_PEARL 10
        alice give DIAMOND_SWORD 1
        alice /hat
        [alice] Enjoy your new hat!
        alice /stack
        [alice] Your inventory has been stacked.
        alice status
        [alice status] world 0 64 0, inventory [ENDER_PEARL x 16, DIAMOND_SWORD x 1, ENDER_PEARL x 4, \
        DIAMOND_SWORD x 1], helmet DIAMOND_HELMET x 1
        """);
    }

    @Test
    void enderchestLevels() throws Exception {
        check("""
        alice /enderchest
        [alice] You do not have permission to open this ender chest.
        alice op
        bob join
        alice /enderchest bob
        alice status
        [alice status] world 0 64 0, open Ender Chest (bob) []
        """);
        config("enderchest-permission-level: ALL\n");
        check("""
        bob /enderchest
        bob /enderchest alice
        [bob] You do not have permission to open this ender chest.
        bob status
        [bob status] world 0 64 0, open Ender Chest (bob) []
        """);
    }

    @Test
    void flySparesOneFallAndComesBackAfterRejoin() throws Exception {
        check("""
        alice /fly
        [alice] Flight enabled.
        alice /fly
        [alice] Flight disabled.
        alice fall 6
        [alice] fall damage 6 cancelled
        alice fall 6
        [alice] fall damage 6 taken
        alice /fly
        [alice] Flight enabled.
        alice quit
        alice status
        [alice status] world 0 64 0, flight
        """);
        config("fly-disable-fall-damage-on-toggle-off: false\nfly-persist-on-logout: false\n");
        check("""
        alice /fly
        [alice] Flight enabled.
        alice quit
        alice /fly
        [alice] Flight enabled.
        alice /fly
        [alice] Flight disabled.
        alice fall 6
        [alice] fall damage 6 taken
        """);
    }

    @Test
    void nightVisionComesBackAfterDeathAndGoesOnDisable() throws Exception {
        check("""
        alice /nightvision
        [alice] Night vision enabled.
        alice die
        wait 1
        alice status
        [alice status] world 0 64 0, [NIGHT_VISION]
        alice /fly
        [alice] Flight enabled.
        """);
        Player alice = Bukkit.getPlayerExact("alice");
        assertFalse(alice.getAllowFlight() || alice.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        check("alice /nightvision\n[alice] Night vision enabled.\nalice /nightvision\n[alice] Night vision disabled.");
    }

    @Test
    void coords() throws Exception {
        check("""
        alice move 10 64 -3
        alice /coords
        [alice] Your coordinates: X: 10, Y: 64, Z: -3 in world
        bob /coords nobody
        [bob] Player 'nobody' is not online.
        alice tab coords\s
        [alice tab] [bob]
        """);
        config("coords-notification-type: ACTION_BAR\n");
        check("""
        bob join
        alice /coords bob
        [bob action bar] alice's coordinates: X: 0, Y: 64, Z: 0 in world
        [alice] Sent your coordinates to bob.
        """);
    }
}
