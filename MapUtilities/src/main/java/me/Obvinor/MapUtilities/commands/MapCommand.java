/*
 * Implements the /map command for players: it saves the player's current world as a zip archive in
 * the plugin's maps folder, loads a world from such an archive or from an existing world folder,
 * and teleports to loaded worlds. onCommand checks the sender, permission and argument count
 * before touching any files. It resolves each user-supplied name against its base folder through
 * isInside. Every teleport goes through loadAndTeleport. onTabComplete offers the same
 * subcommands, filtered by the same permissions, and lists archive or world folder names from
 * disk.
 */
package me.Obvinor.MapUtilities.commands;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipOutputStream;

import me.Obvinor.MapUtilities.Main;
import me.Obvinor.MapUtilities.utils.ZipUtilities;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

public class MapCommand implements CommandExecutor, TabCompleter {

    /**
     * Resolves the registered Main instance so that its data folder and server can be reached when
     * building map and world paths.
     */
    public JavaPlugin plugin = Main.getPlugin(Main.class);

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // Only the last argument is lower-cased, unless it may be a map or world name, as folder names keep their case
        switch (args.length) {
            case 1:
                args[0] = args[0].toLowerCase();
                break;
            case 4:
                args[3] = args[3].toLowerCase();
                break;
            default:
                break;
        }
        // The branches below read the player's world and teleport the player, so any other sender,
        // such as the console, is turned away before any argument is read.
        if (!(sender instanceof Player)) {
            sender.sendMessage(Main.color("&cOnly players can execute this command!"));
            return true;
        }
        Player player = (Player) sender;
        // With no arguments, a player holding at least one of the three map permissions sees the
        // help lines; without any of them, the command is refused.
        if (args.length <= 0) {
            if (!player.hasPermission("map.save") && !player.hasPermission("map.load") && !player.hasPermission("map.teleport")) {
                player.sendMessage(Main.color("&cYou are not allowed to use this command!"));
                return true;
            }
            for (int i = 0; i < Main.helpMessages.size(); i++) {
                switch (i) {
                    case 3:
                        if (player.hasPermission("map.load"))
                            player.sendMessage(Main.helpMessages.get(i));
                        break;
                    case 4:
                        if (player.hasPermission("map.teleport"))
                            player.sendMessage(Main.helpMessages.get(i));
                        break;
                    case 2:
                        if (player.hasPermission("map.save"))
                            player.sendMessage(Main.helpMessages.get(i));
                        break;
                    case 0:
                    case 1:
                    case 5:
                        player.sendMessage(Main.helpMessages.get(i));
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
        // Only a lone argument is lower-cased first, so with two or three arguments the subcommand
        // must be typed in lower case to match a case here.
        switch (args[0]) {
            case "save":
                if (!player.hasPermission("map.save")) {
                    player.sendMessage(Main.color("&cYou are not allowed to use this command!"));
                    return true;
                }
                if (args.length <= 1) {
                    player.sendMessage(Main.color("&cUsage: /map [save] [name]"));
                    return true;
                }
                // The name is resolved against the maps folder, and a name that leaves it, such as
                // one made of parent-directory steps, gets the usage message instead of a file
                // being written.
                if (!isInside(new File(plugin.getDataFolder() + File.separator + "maps"),
                        new File(plugin.getDataFolder() + File.separator + "maps" + File.separator + args[1] + ".zip"))) {
                    player.sendMessage(Main.color("&cUsage: /map [save] [name]"));
                    return true;
                }
                // An existing archive is never overwritten; the player must choose a new name.
                if (new File(plugin.getDataFolder() + File.separator + "maps" + File.separator + args[1] + ".zip").exists()) {
                    player.sendMessage(Main.color("&cA map with this name already exists!"));
                    return true;
                }
                try {
                    World world = player.getWorld();
                    // Flushing the world to disk first makes the archive hold the current chunks
                    // rather than older on-disk data.
                    world.save();
                    // If the maps folder does not exist, this constructor throws, and the error is
                    // reported through the catch below.
                    FileOutputStream fos = new FileOutputStream(plugin.getDataFolder() + File.separator + "maps" + File.separator + args[1] + ".zip");
                    ZipOutputStream zipOut = new ZipOutputStream(fos);
                    File worldToZip = world.getWorldFolder();
                    // The world folder is packed together with its folder name, the world's name
                    // and the new map name; the streams must be closed in this order so that the
                    // zip trailer is written before the file closes.
                    ZipUtilities.zipFile(worldToZip, worldToZip.getName(), zipOut, world.getName(), args[1]);
                    zipOut.close();
                    fos.close();
                    player.sendMessage(Main.color("&aSuccessfully saved the map!"));
                } catch (IOException e) {
                    player.sendMessage(Main.color("&cSomething went wrong, check console for details."));
                    e.printStackTrace();
                }
                return true;
            case "load":
                if (!player.hasPermission("map.load")) {
                    player.sendMessage(Main.color("&cYou are not allowed to use this command!"));
                    return true;
                }
                if (args.length <= 2) {
                    player.sendMessage(Main.color("&cUsage: /map [load] [zip/world] [name]"));
                    return true;
                }
                // All three paths come from the same name, and the two containment checks below
                // run for both load modes before either one is chosen.
                File mapZipFile = new File(plugin.getDataFolder() + File.separator + "maps" + File.separator + args[2] + ".zip");
                File worldDir = new File(plugin.getServer().getWorldContainer().getAbsolutePath() + "/" + args[2]);
                File levelDatFile = new File(plugin.getServer().getWorldContainer().getAbsolutePath() + "/" + args[2] + "/level.dat");
                if (!isInside(new File(plugin.getDataFolder() + File.separator + "maps"), mapZipFile)
                        || !isInside(plugin.getServer().getWorldContainer(), worldDir)) {
                    player.sendMessage(Main.color("&cUsage: /map [load] [zip/world] [name]"));
                    return true;
                }
                switch (args[1]) {
                    case "zip":
                        if (!mapZipFile.exists()) {
                            player.sendMessage(Main.color("&cNo map with that name was found!"));
                            return true;
                        }
                        if (worldDir.exists()) {
                            player.sendMessage(Main.color("&cA folder with the name " + args[2] + " already exists!"));
                            return true;
                        }
                        try {
                            ZipFile zipFile = new ZipFile(plugin.getDataFolder() + File.separator + "maps" + File.separator + args[2] + ".zip");
                            // Archive entries land directly in the world container, so a load only
                            // works when the archive holds a top-level folder named exactly as the
                            // map.
                            zipFile.extractAll(plugin.getServer().getWorldContainer().getAbsolutePath());
                        } catch (ZipException e) {
                            // An extraction error is only logged here; the folder check right
                            // after it is what tells the player the load failed.
                            e.printStackTrace();
                        }
                        if (!worldDir.exists()) {
                            player.sendMessage(Main.color("&cSomething went wrong!"));
                            return true;
                        }
                        // WorldCreator loads the extracted folder as a world of that name, and a
                        // null result is reported as a failure.
                        World extractedWorld = new WorldCreator(args[2]).createWorld();
                        if (extractedWorld == null) {
                            player.sendMessage(Main.color("&cSomething went wrong!"));
                            return true;
                        }
                        loadAndTeleport(player, extractedWorld);
                        break;
                    case "world":
                        // A folder counts as a world only when it contains level.dat.
                        if (!levelDatFile.exists()) {
                            player.sendMessage(Main.color("&cNo world with that name was found!"));
                            return true;
                        }
                        // A world that is already loaded is matched without regard to case and
                        // reused, so it is not created a second time.
                        for (World world : plugin.getServer().getWorlds()) {
                            if (world.getName().equalsIgnoreCase(args[2])) {
                                loadAndTeleport(player, world);
                                return true;
                            }
                        }
                        World createdWorld = new WorldCreator(args[2]).createWorld();
                        if (createdWorld == null) {
                            player.sendMessage(Main.color("&cSomething went wrong!"));
                            return true;
                        }
                        loadAndTeleport(player, createdWorld);
                        break;
                    default:
                        player.sendMessage(Main.color("&cUsage: /map [load] [zip/world] [name]"));
                        return true;
                }
                player.sendMessage(Main.color("&aSuccessfully loaded the map!"));
                return true;
            case "teleport":
            case "tp":
                if (!player.hasPermission("map.teleport")) {
                    player.sendMessage(Main.color("&cYou are not allowed to use this command!"));
                    return true;
                }
                if (args.length <= 1) {
                    player.sendMessage(Main.color("&cUsage: /map [teleport] [world]"));
                    return true;
                }
                // Only worlds that are already loaded are searched, compared without regard to
                // case, and the name is echoed back as the player typed it.
                for (World world : Bukkit.getWorlds()) {
                    if (world.getName().equalsIgnoreCase(args[1])) {
                        loadAndTeleport(player, world);
                        player.sendMessage(Main.color("&aTeleported you to: " + args[1]));
                        return true;
                    }
                }
                player.sendMessage(Main.color("&cThe world wasn't found/loaded!"));
                return true;
            default:
                // An unknown subcommand shows every help line, with no permission filtering.
                for (String message : Main.helpMessages)
                    player.sendMessage(message);
                return true;
        }
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd, String label, String[] args) {
        // For any other label this returns null, which Bukkit takes as its default completion of
        // online player names.
        if (label.equalsIgnoreCase("map")) {
            List<String> mainArguments = new ArrayList<>();
            List<String> finalArguments = new ArrayList<>();
            switch (args.length) {
                case 1:
                    if (sender.hasPermission("map.load"))
                        mainArguments.add("load");
                    if (sender.hasPermission("map.save"))
                        mainArguments.add("save");
                    if (sender.hasPermission("map.teleport"))
                        mainArguments.add("teleport");
                    break;
                case 2:
                    // Only the full word teleport gets world name suggestions here; the tp alias
                    // gets none.
                    if (args[0].equalsIgnoreCase("teleport")) {
                        if (sender.hasPermission("map.teleport"))
                            for (World world : Bukkit.getWorlds())
                                mainArguments.add(world.getName());
                        break;
                    }
                    if (args[0].equalsIgnoreCase("load") && sender.hasPermission("map.load")) {
                        mainArguments.add("zip");
                        mainArguments.add("world");
                    }
                    break;
                case 3:
                    if (args[0].equalsIgnoreCase("load") && sender.hasPermission("map.load")) {
                        if (args[1].equalsIgnoreCase("zip")) {
                            File file = new File(plugin.getDataFolder() + File.separator + "maps");
                            // Archive names are offered with the extension removed, e.g.
                            // castle.zip becomes castle, which is the form the load zip command
                            // expects.
                            String[] maps = file.list();
                            if (maps != null)
                                for (String map : maps)
                                    if (map.endsWith(".zip"))
                                        mainArguments.add(map.replaceAll("\\.zip", ""));
                            break;
                        }
                        if (args[1].equalsIgnoreCase("world")) {
                            File file = new File(plugin.getServer().getWorldContainer().getAbsolutePath());
                            // Only subfolders of the world container that contain level.dat are
                            // offered, which is the same test the load world command applies.
                            File[] maps = file.listFiles();
                            if (maps != null)
                                for (File map : maps)
                                    if (map.isDirectory()) {
                                        File levelFile = new File(map.getAbsolutePath() + "/level.dat");
                                        if (levelFile.exists())
                                            mainArguments.add(map.getName());
                                    }
                        }
                    }
                    break;
                default:
                    break;
            }
            // The suggestions are narrowed to those that start with the token currently being
            // typed, then sorted alphabetically.
            StringUtil.copyPartialMatches(args[Math.max(args.length - 1, 0)], mainArguments, finalArguments);
            Collections.sort(finalArguments);
            return finalArguments;
        }
        return null;
    }

    /**
     * The trailing separator means the base folder itself does not count as inside it. It also
     * stops a sibling such as maps2 from passing as a prefix of maps. Both paths are canonicalised
     * first, so parent-directory steps and links are resolved before the comparison. If either
     * path cannot be resolved, the check gives false, which callers treat as an invalid name.
     */
    private boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private void loadAndTeleport(Player player, World world) {
        // The X and Z values of 0.5 put the player at the centre of block 0,0. The Y of 100 is
        // only a placeholder that is replaced on the next line.
        Location location = new Location(world, 0.5, 100, 0.5);
        // One above the highest block puts the player standing on the surface; e.g. a highest
        // block at Y 64 gives a teleport to Y 65.
        location.setY(world.getHighestBlockYAt(location) + 1);
        player.teleport(location);
    }
}
