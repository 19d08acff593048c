/*
 * Runs the plug-in through scripted sessions on StandInServer. Each check starts it in the
 * temporary folder and feeds it the script's input lines: player commands, moves, deaths, waits
 * and status queries. Bracketed lines are the expected output, in order. What the plug-in saves in
 * the folder, such as homes and warps, is there for the next check in the same test.
 */
package gd.duong;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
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

    /**
     * Writes yaml as the plug-in's config.yml, creating the folders first. Writing replaces any
     * earlier file, so settings from a previous call do not carry over.
     */
    Path config(String yaml) throws Exception {
        Path file = Files.createDirectories(folder.resolve("plugins/SimpleQOLCommands")).resolve("config.yml");
        return Files.writeString(file, yaml);
    }

    /** Plays the script's input lines and checks that the server prints exactly its lines in brackets. */
    void check(String script) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String input = script.lines().filter(l -> !l.startsWith("[")).collect(Collectors.joining("\n"));
        StandInServer.run(folder.toFile(), new BufferedReader(new StringReader(input)), new PrintStream(out));
        // Both sides are compared as whole text, and strip forgives only blank space at the start
        // and end of the output.
        assertEquals(script.lines().filter(l -> l.startsWith("[")).collect(Collectors.joining("\n")),
                out.toString().strip());
    }

    @Test
    void home() throws Exception {
        Path file = config("# kept\nmax-homes: 2\nteleport-wait-time-seconds: 1\n");
        check("""
alice /home set 1 base
[alice] Home 1 ('base') set!
alice move 1 2 3
alice /home set 2
[alice] Home 2 ('Home 2') set!
alice /home set 3
[alice] You have reached your maximum of 2 homes. Delete an existing home or upgrade your rank!
alice /home list
[alice] --- Your Homes ---
[alice]   1. base (X:0, Y:64, Z:0 in world)
[alice]   2. Home 2 (X:1, Y:2, Z:3 in world)
[alice] --------------------
alice /home setname 2 top
[alice] Home 2 renamed from 'Home 2' to 'top'!
alice tab home tp\s
[alice tab] [1, 2, base, top]
alice /home tp 1
[alice] Teleporting to home 'base' in 1 seconds. Do not move from your block!
alice move 20 9 9
wait 1
[alice] Teleport cancelled because you moved!
console /home
[console] Only players can use this command.
""");
        // The plug-in added the six keys it sets defaults for, and kept the header.
        assertEquals(9, Files.readAllLines(file).size());
        // This run reads the homes saved by the first run: it deletes one by name and reaches home
        // 2 by its new name, top.
        check("""
alice /home delete base
[alice] Home 1 ('base') deleted!
alice /home tp top
[alice] Teleporting to home 'top' in 1 seconds. Do not move from your block!
wait 1
[alice] Teleported to home 'top'!
alice status
[alice status] world 1 2 3
""");
    }

    @Test
    void spawnBackAndWarps() throws Exception {
        // The warp typed as Mine is stored lowercase, so tab completion shows mine and the next
        // run reaches it as mine.
        check("""
alice move 5 7 5
alice /warp set Mine
[alice] Warp 'Mine' set!
alice tab warp\s
[alice tab] [delete, list, mine, set]
""");
        // The /back after /spawn returns to the warp spot 5 7 5, because /spawn recorded it; after
        // the death, /back uses the spot where alice died.
        check("""
alice /warp mine
[alice] Teleported to warp 'mine'!
alice /spawn
[alice] Teleported to spawn!
alice /back
[alice] Teleported back!
alice move 1 2 3
alice die
alice /back
[alice] Teleported back!
alice status
[alice status] world 1 2 3
alice /warp delete mine
[alice] Warp 'mine' deleted!
alice /warp
[alice] There are no warps set.
""");
    }

    @Test
    void tpaAndCoords() throws Exception {
        // With ACTION_BAR, the /coords text shows on bob's action bar, and it holds alice's
        // coordinates, not bob's.
        config("coords-notification-type: ACTION_BAR\n");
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
bob /tpa deny
[carol] bob denied your teleport request.
[bob] Teleport request from carol denied.
bob tab tpa\s
[bob tab] [accept, alice, carol, deny]
bob /coords nobody
[bob] Player 'nobody' is not online.
alice move 10 64 -3
alice /coords bob
[bob action bar] alice's coordinates: X: 10, Y: 64, Z: -3 in world
[alice] Sent your coordinates to bob.
alice tab coords\s
[alice tab] [bob, carol]
""");
    }

    @Test
    void trashHatStackAndEnderchest() throws Exception {
        // With the default 1.5-minute interval the bin is still full after 'wait 89' and is
        // emptied by the next 'wait 1'. Later, two stacks of 10 pearls with a limit of 16 merge to
        // 16 and 4.
        config("trash-clear-notification-type: ACTION_BAR\n");
        check("""
alice give STONE 10
alice /trash
alice put STONE 4
wait 89
alice /trashall
[alice] Inventory moved to the trash.
alice status
[alice status] world 0 64 0, open Trash [STONE x 10]
wait 1
[alice action bar] Your trash was emptied.
alice /hat
[alice] Hold an item to wear it as a hat.
alice give DIAMOND_HELMET 1
alice give ENDER_PEARL 10
alice give ENDER_PEARL 10
alice /hat
[alice] Enjoy your new hat!
alice /stack
[alice] Inventory stacked.
alice /enderchest
[alice] You may not open this ender chest.
alice op
bob /enderchest alice
[bob] You may not open this ender chest.
alice /enderchest bob
alice status
[alice status] world 0 64 0, inventory [ENDER_PEARL x 16, ENDER_PEARL x 4], helmet DIAMOND_HELMET x 1, \
open Ender Chest (bob) []
""");
        // With level ALL, bob may open his own chest without being an operator.
        config("enderchest-permission-level: ALL\n");
        check("bob /enderchest\nbob status\n[bob status] world 0 64 0, open Ender Chest (bob) []");
    }

    @Test
    void flyAndNightVision() throws Exception {
        // The first fall after flight is turned off is cancelled and the second is taken. Flight
        // stays after quitting because persistence is on by default, and night vision returns one
        // tick after death.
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
alice /nightvision
[alice] Night vision enabled.
alice die
wait 1
alice status
[alice status] world 0 64 0, flight, [NIGHT_VISION]
""");
        // The run is over here, and the assertion expects the disable hooks of FlyCommand and
        // NightvisionCommand to have removed both from alice.
        Player alice = Bukkit.getPlayerExact("alice");
        assertFalse(alice.getAllowFlight() || alice.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        // With both options false, the fall right after turning flight off is no longer cancelled.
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
alice /nightvision
[alice] Night vision enabled.
alice /nightvision
[alice] Night vision disabled.
""");
    }
}
