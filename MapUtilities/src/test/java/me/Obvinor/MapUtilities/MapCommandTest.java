/*
 * Drives the MapUtilities /map command through one StandInServer started once for the whole class,
 * checking its replies in the captured output and the files it leaves in the temporary folder.
 * Every test shares that server, so state carries from one test to the next: saved zips, loaded
 * worlds, the player's current world and op flag. Tests therefore set up what they rely on first,
 * such as teleporting back to world or saving their own maps, and turn op back on after removing
 * it, since JUnit fixes no order between them.
 */
package me.Obvinor.MapUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapCommandTest extends ServerTest {

    @BeforeAll
    static void start(@TempDir File folder) throws Exception {
        start(folder, "1.0");
    }

    @Test
    void mapListsTheCommandsAndRefusesAPlayerWithoutPermission() {
        // A leading slash makes StandInServer send the line as the player, who starts as an
        // operator.
        String list = run("/map");
        assertTrue(list.contains("MapUtilities commands:") && list.contains("/map [save] [name]")
                && list.contains("/map [load] [name]") && list.contains("/map [teleport] [world]"));
        // deop makes the player's hasPermission answer false for every permission; op is set back
        // at the end so later tests can still run commands.
        run("deop");
        assertTrue(run("/map").contains("You are not allowed to use this command!"));
        assertTrue(run("/map save denied").contains("You are not allowed to use this command!"));
        run("op");
    }

    @Test
    void theConsoleIsRefused() {
        // Without a slash the line runs as the console, whose messages StandInServer prefixes with
        // [console].
        assertTrue(run("map save console").startsWith("[console]")
                && output.toString().contains("Only players can execute this command!"));
    }

    @Test
    void saveZipsThePlayersWorldUnderTheMapsName() throws Exception {
        // Save zips the player's current world, and another test may have left the player in a
        // loaded map, so the player is first sent back to world.
        run("/map tp world");
        assertTrue(run("/map save saved").contains("Successfully saved the map!"));
        // The zip lands under the plugin's data folder, plugins/MapUtilities, in maps, named after
        // the map.
        try (ZipFile zip = new ZipFile(new File(folder, "plugins/MapUtilities/maps/saved.zip"))) {
            assertNotNull(zip.getEntry("saved/level.dat"));
            // StandInServer writes uid.dat and session.lock into every world it loads, so their
            // absence shows the ZipUtilities filter at work.
            assertNull(zip.getEntry("saved/uid.dat"));
            assertNull(zip.getEntry("saved/session.lock"));
        }
    }

    @Test
    void loadZipUnpacksASavedMapAndTakesThePlayerThere() {
        run("/map tp world");
        run("/map save Zipped");
        String loaded = run("/map load zip Zipped");
        // The expected y of 65.0 is one above the 64 that a StandInServer world gives as its
        // highest block, and 0.5 puts the player in the middle of block 0, 0.
        assertTrue(loaded.contains("[teleport] Zipped 0.5 65.0 0.5") && loaded.contains("Successfully loaded the map!"));
        // The map is unpacked into the server's world container, which here is the temporary
        // folder.
        assertTrue(new File(folder, "Zipped/level.dat").exists());
    }

    @Test
    void loadWorldLoadsAWorldFolder() throws Exception {
        new File(folder, "Folder").mkdir();
        // An empty level.dat is enough: StandInServer only writes level.dat when none exists, so
        // loading keeps this one.
        Files.write(new File(folder, "Folder/level.dat").toPath(), new byte[0]);
        String loaded = run("/map load world Folder");
        assertTrue(loaded.contains("[teleport] Folder 0.5 65.0 0.5") && loaded.contains("Successfully loaded the map!"));
    }

    @Test
    void teleportAndTpReachALoadedWorld() {
        assertTrue(run("/map teleport world").contains("[teleport] world 0.5 65.0 0.5"));
        // Also checks that the lookup accepts the world name in another case and echoes it as
        // typed.
        assertTrue(run("/map tp WORLD").contains("Teleported you to: WORLD"));
    }

    @Test
    void tabCompletionOffersEachArgument() {
        // tabbed is saved first so zip completion has a known map; a trailing space leaves an
        // empty last word, which StandInServer keeps by splitting with limit -1, so each line asks
        // for the next argument.
        run("/map save tabbed");
        assertEquals("[tab] [load, save, teleport]", run("tab /map ").trim());
        assertEquals("[tab] [world, zip]", run("tab /map load ").trim());
        // Of the maps other tests may have saved (saved, Zipped, taken), none begins with tab
        // ignoring case, so only tabbed is expected.
        assertEquals("[tab] [tabbed]", run("tab /map load zip tab").trim());
        // Folder and Zipped may be loaded as well, but only world begins with wor.
        assertEquals("[tab] [world]", run("tab /map load world wor").trim());
        assertEquals("[tab] [world]", run("tab /map teleport wor").trim());
    }

    @Test
    void mistakesAreRefused() {
        run("/map save taken");
        assertTrue(run("/map save taken").contains("A map with this name already exists!"));
        // A name with ../ gets the usage message, and the next line checks that no zip was written
        // one folder up, outside maps.
        assertTrue(run("/map save ../x").contains("Usage: /map [save] [name]"));
        assertFalse(new File(folder, "plugins/MapUtilities/x.zip").exists());
        assertTrue(run("/map load zip ../x").contains("Usage: /map [load] [zip/world] [name]"));
        assertTrue(run("/map load zip missing").contains("No map with that name was found!"));
        assertTrue(run("/map load world missing").contains("No world with that name was found!"));
        assertTrue(run("/map tp missing").contains("The world wasn't found/loaded!"));
        // A folder already named taken in the world container blocks unpacking the saved map of
        // that name.
        new File(folder, "taken").mkdir();
        assertTrue(run("/map load zip taken").contains("A folder with the name taken already exists!"));
    }

    @Test
    void nobodyIsToldOfAnUpdateToTheVersionItRuns() throws Exception {
        // Output is cleared and the player joins again; the 1.5 second wait outlasts the
        // one-second delay that UpdateNoticeTest relies on, so a notice for latest version 1.0
        // would have shown by then.
        output.reset();
        server.join();
        Thread.sleep(1500);
        assertFalse(output.toString().contains("Update available!"));
    }
}
