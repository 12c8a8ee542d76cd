/*
 * Bukkit plugin entry class for the /map command, which saves the sender's current world as a zip
 * in the plugin's maps folder, loads a world from a world folder or from such a zip, and teleports
 * players between loaded worlds. onEnable prepares the folders, fills the static helpMessages list
 * that the help output reads by index, registers MapCommand and PlayerJoinListener, and sets the
 * static updateAvailable flag from a remote version check. onCommand and onTabComplete build every
 * map path from the data folder and every world path from the server's world container. Names that
 * the player types are passed through isInside before any file is written or extracted, and
 * loadAndTeleport places the player on the surface of the chosen world.
 */
package me.Obvinor.MapUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipOutputStream;

import me.Obvinor.MapUtilities.commands.MapCommand;
import me.Obvinor.MapUtilities.listeners.PlayerJoinListener;
import me.Obvinor.MapUtilities.utils.ZipUtilities;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.StringUtil;

public class Main extends JavaPlugin implements Listener, TabCompleter{

    /**
     * Shared, static help lines. Each onEnable call appends six entries: blank, header, save,
     * load, teleport, blank. The help loop in onCommand depends on exactly that index order.
     */
    public static ArrayList<String> helpMessages = new ArrayList<>();
    /**
     * True when the first line of the update response differs from the plugin version. It stays
     * false if the check throws.
     */
    public static boolean updateAvailable;

    @Override
    public void onEnable() {
        // Maps folder inside the plugin data folder. Save writes archives here, and load and tab
        // completion read them from here.
        File file = new File(getDataFolder() + File.separator + "maps");

        // The data folder is created first, because mkdir only makes the last path element and
        // would fail on maps if its parent were missing.
        if(!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }
        if(!file.exists()) {
            file.mkdir();
        }

        helpMessages.add("");
        helpMessages.add(color("&3MapUtilities commands:"));
        helpMessages.add(color("&f- /map [save] [name]"));
        helpMessages.add(color("&f- /map [load] [name]"));
        helpMessages.add(color("&f- /map [teleport] [world]"));
        helpMessages.add("");

        MapCommand mapCommand = new MapCommand();
        getCommand("map").setExecutor(mapCommand);
        getCommand("map").setTabCompleter(mapCommand);
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(), this);

        // The URL can be overridden with the maputilities.update-url system property. Only the
        // first response line is compared. If the response is empty, readLine gives null, equals
        // returns false, and the flag becomes true.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(System.getProperty("maputilities.update-url", "https://api.spigotmc.org/legacy/update.php?resource=97278")).openStream()))) {
            updateAvailable = !getDescription().getVersion().equals(reader.readLine());
        } catch (IOException e) {
            getLogger().warning("Could not check for updates: " + e);
        }

        getLogger().info("Plugin enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("Plugin disabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Only the last argument is lowercased, unless it may be a map or world name, as folder names keep their case
        switch (args.length) {
            case 1: {
                args[0] = args[0].toLowerCase();
                break;
            }
            case 4: {
                args[3] = args[3].toLowerCase();
                break;
            }
        }

        if(label.equalsIgnoreCase("map")) {
            if(!(sender instanceof Player)) {
                sender.sendMessage(color("&cOnly players can execute this command!"));
                return true;
            }
            Player player = (Player) sender;
            // With no arguments, only help is shown. A player with none of the three permissions
            // is refused, while any one permission is enough to see the help lines.
            if(args.length <= 0) {
                if(!player.hasPermission("map.save") && !player.hasPermission("map.load") && !player.hasPermission("map.teleport")) {
                    player.sendMessage(color("&cYou are not allowed to use this command!"));
                    return true;
                }
                // Indexes 0, 1 and 5 are the blanks and the header, so they are always sent.
                // Indexes 2 to 4 each need the permission of the subcommand they describe.
                for(int i = 0; i < helpMessages.size(); i++) {
                    switch (i) {
                        case 0:
                        case 1:
                        case 5: {
                            player.sendMessage(helpMessages.get(i));
                            break;
                        }
                        case 2: {
                            if(player.hasPermission("map.save")) {
                                player.sendMessage(helpMessages.get(i));
                            }
                            break;
                        }
                        case 3: {
                            if(player.hasPermission("map.load")) {
                                player.sendMessage(helpMessages.get(i));
                            }
                            break;
                        }
                        case 4: {
                            if(player.hasPermission("map.teleport")) {
                                player.sendMessage(helpMessages.get(i));
                            }
                            break;
                        }
                    }
                }
                return true;
            }
            if(args[0].equalsIgnoreCase("save")) {
                if(!player.hasPermission("map.save")) {
                    player.sendMessage(color("&cYou are not allowed to use this command!"));
                    return true;
                }
                if(args.length <= 1) {
                    player.sendMessage(color("&cUsage: /map [save] [name]"));
                    return true;
                }
                // Rejects names that resolve outside the maps folder. For example, "../x" becomes
                // data/x.zip, which does not start with data/maps/.
                if(!isInside(new File(getDataFolder() + File.separator + "maps"), new File(getDataFolder() + File.separator + "maps" + File.separator + args[1] + ".zip"))) {
                    player.sendMessage(color("&cInvalid map name!"));
                    return true;
                }
                // An existing archive is never overwritten. The player has to choose a new name.
                if(new File(getDataFolder() + File.separator + "maps" + File.separator + args[1] + ".zip").exists()) {
                    player.sendMessage(color("&cA map with this name already exists!"));
                    return true;
                }
                try {
                    World world = player.getWorld();
                    // The world is saved before zipping so that the chunk and level data on disk
                    // are current.
                    world.save();
                    FileOutputStream fos = new FileOutputStream(getDataFolder() + File.separator + "maps" + File.separator + args[1] + ".zip");
                    ZipOutputStream zipOut = new ZipOutputStream(fos);
                    File worldToZip = world.getWorldFolder();
                    // Zips the whole folder of the player's current world. The entry name starts
                    // with the folder's own name, and the world name and target map name are
                    // passed along.
                    ZipUtilities.zipFile(worldToZip, worldToZip.getName(), zipOut, world.getName(), args[1]);
                    // Closing the ZipOutputStream finishes the archive, so it must happen before
                    // the underlying file stream is closed.
                    zipOut.close();
                    fos.close();
                    player.sendMessage(color("&aSuccessfully saved the map!"));
                    return true;
                } catch (IOException e) {
                    player.sendMessage(color("&cSomething went wrong, check console for details."));
                    e.printStackTrace();
                    return true;
                }
            } else if(args[0].equalsIgnoreCase("load")) {
                if(!player.hasPermission("map.load")) {
                    player.sendMessage(color("&cYou are not allowed to use this command!"));
                    return true;
                }
                // Load takes a mode and a name, for example /map load zip castle, so at least
                // three arguments are needed.
                if(args.length <= 2) {
                    player.sendMessage(color("&cUsage: /map [load] [zip/world] [name]"));
                    return true;
                }

                File mapZipFile = new File(getDataFolder() + File.separator + "maps" + File.separator + args[2] + ".zip");
                File worldDir = new File(getServer().getWorldContainer().getAbsolutePath() + "/" + args[2]);
                // A level.dat inside the folder is the marker for a valid world, here and in tab
                // completion.
                File levelDatFile = new File(getServer().getWorldContainer().getAbsolutePath() + "/" + args[2] + "/level.dat");

                // The name is checked against both the maps folder and the world container,
                // because each branch touches one of them.
                if(!isInside(new File(getDataFolder() + File.separator + "maps"), mapZipFile)
                        || !isInside(new File(getServer().getWorldContainer().getAbsolutePath()), worldDir)) {
                    player.sendMessage(color("&cInvalid map name!"));
                    return true;
                }

                // The Java string switch is case-sensitive, so only the exact lowercase "world"
                // and "zip" select a branch. Anything else falls to the usage message.
                switch (args[1]) {
                    case "world": {
                        if(!levelDatFile.exists()) {
                            player.sendMessage(color("&cNo world with that name was found!"));
                            return true;
                        }
                        // If a world with that name is already loaded, ignoring case, the player
                        // is sent there and no second copy is created.
                        for (World world : getServer().getWorlds()) {
                            if(world.getName().equalsIgnoreCase(args[2])) {
                                loadAndTeleport(player, world);
                                return true;
                            }
                        }
                        // WorldCreator loads the existing folder with this name. createWorld
                        // returns null when the world cannot be made, which is reported as an
                        // error.
                        World createdWorld = new WorldCreator(args[2]).createWorld();
                        if(createdWorld == null) {
                            player.sendMessage(color("&cSomething went wrong!"));
                            return true;
                        }
                        loadAndTeleport(player, createdWorld);
                        break;
                    }
                    case "zip": {
                        if(!mapZipFile.exists()) {
                            player.sendMessage(color("&cNo map with that name was found!"));
                            return true;
                        }
                        // Extraction is refused when a folder with the map's name already exists,
                        // so an existing world is never overwritten by an archive.
                        if(worldDir.exists()) {
                            player.sendMessage(color("&cA folder with the name " + args[2] + " already exists!"));
                            return true;
                        }
                        try {
                            ZipFile zipFile = new ZipFile(getDataFolder() + File.separator + "maps" + File.separator + args[2] + ".zip");
                            // The archive is extracted straight into the world container. A
                            // ZipException is only logged, and the folder check below then reports
                            // the failure.
                            zipFile.extractAll(getServer().getWorldContainer().getAbsolutePath());
                        } catch (ZipException e) {
                            e.printStackTrace();
                        }
                        // This succeeds only if the archive contained a top-level folder with the
                        // same name as the map. An archive whose root folder has another name ends
                        // here with an error.
                        if(!worldDir.exists()) {
                            player.sendMessage(color("&cSomething went wrong!"));
                            return true;
                        }
                        World extractedWorld = new WorldCreator(args[2]).createWorld();
                        if(extractedWorld == null) {
                            player.sendMessage(color("&cSomething went wrong!"));
                            return true;
                        }
                        loadAndTeleport(player, extractedWorld);
                        break;
                    }
                    default: {
                        player.sendMessage(color("&cUsage: /map [load] [zip/world] [name]"));
                        return true;
                    }
                }
                // Reached only through the break of the world and zip branches. Every failure path
                // returns earlier.
                player.sendMessage(color("&aSuccessfully loaded the map!"));
                return true;
            } else if(args[0].equalsIgnoreCase("tp") || args[0].equalsIgnoreCase("teleport")) {
                if(!player.hasPermission("map.teleport")) {
                    player.sendMessage(color("&cYou are not allowed to use this command!"));
                    return true;
                }
                if(args.length <= 1) {
                    player.sendMessage(color("&cUsage: /map [teleport] [world]"));
                    return true;
                }
                // Only worlds that are already loaded are searched, with names matched ignoring
                // case. Use /map load world to load one from disk first.
                for (World world : Bukkit.getWorlds()) {
                    if(world.getName().equalsIgnoreCase(args[1])) {
                        loadAndTeleport(player, world);
                        player.sendMessage(color("&aTeleported you to: " + args[1]));
                        return true;
                    }
                }
                player.sendMessage(color("&cThe world wasn't found/loaded!"));
                return true;
            } else {
                // An unknown subcommand shows every help line, without the per-permission
                // filtering used above.
                for(String message : helpMessages) {
                    player.sendMessage(message);
                }
                return true;
            }
        }
        // False is returned only when the label is not "map", which Bukkit treats as an unhandled
        // command.
        return false;
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        if(label.equalsIgnoreCase("map")) {
            final List<String> mainArguments = new ArrayList<>();
            final List<String> finalArguments = new ArrayList<>();
            // The suggestion depends on the position of the argument being typed: the subcommand,
            // then the mode or world, then the map or world name.
            switch (args.length) {
                case 1: {
                    if(sender.hasPermission("map.load")) {
                        mainArguments.add("load");
                    }
                    if(sender.hasPermission("map.save")) {
                        mainArguments.add("save");
                    }
                    if(sender.hasPermission("map.teleport")) {
                        mainArguments.add("teleport");
                    }
                    break;
                }
                case 2: {
                    // World names are suggested for "teleport" only. With "tp" typed, no names are
                    // suggested.
                    if(args[0].equalsIgnoreCase("teleport")) {
                        if(sender.hasPermission("map.teleport")) {
                            for(final World world : Bukkit.getWorlds()) {
                                mainArguments.add(world.getName());
                            }
                        }
                        break;
                    } else if(args[0].equalsIgnoreCase("load")) {
                        if(sender.hasPermission("map.load")) {
                            mainArguments.add("zip");
                            mainArguments.add("world");
                        }
                    }
                    break;
                }
                case 3: {
                    if(args[0].equalsIgnoreCase("load") && sender.hasPermission("map.load")) {
                        if(args[1].equalsIgnoreCase("zip")) {
                            File file = new File(getDataFolder() + File.separator + "maps");
                            String[] maps = file.list();
                            if(maps != null) {
                                for(String map : maps) {
                                    if(map.endsWith(".zip")) {
                                        // replaceAll removes every ".zip" in the file name, not
                                        // only the suffix. For example, "castle.zip" is suggested
                                        // as "castle".
                                        mainArguments.add(map.replaceAll("\\.zip", ""));
                                    }
                                }
                            }
                        } else if(args[1].equalsIgnoreCase("world")) {
                            File file = new File(getServer().getWorldContainer().getAbsolutePath());
                            File[] maps = file.listFiles();
                            if(maps != null) {
                                for(File map : maps) {
                                    // Only folders that contain a level.dat are suggested, the
                                    // same check that load world makes.
                                    if(map.isDirectory()) {
                                        File levelFile = new File(map.getAbsolutePath() + "/level.dat");
                                        if(levelFile.exists()) {
                                            mainArguments.add(map.getName());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
            // Keeps the candidates that start with the argument currently being typed, ignoring
            // case. Math.max keeps the index from going negative.
            StringUtil.copyPartialMatches(args[Math.max(args.length - 1, 0)], mainArguments, finalArguments);
            Collections.sort(finalArguments);
            return finalArguments;
        }
        return null;
    }

    public void loadAndTeleport(Player player, World world) {
        // The 0.5 offsets put the player at the centre of block (0, 0). The Y of 100 is replaced
        // on the next line.
        Location location = new Location(world, 0.5, 100, 0.5);
        // getHighestBlockYAt uses only the x and z of the location. Adding 1 puts the player on
        // top of the highest block rather than inside it.
        location.setY(world.getHighestBlockYAt(location) + 1);
        player.teleport(location);
    }

    public static String color(String msg) {
        // Turns & codes into Minecraft colour codes. For example, "&cX" becomes red X.
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The added separator means a
     * sibling folder such as maps2 does not count as inside maps. The base folder itself is not
     * inside either, and any IOException counts as outside.
     */
    private boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

}
