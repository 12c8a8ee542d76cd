/* Stand-in for a Bukkit server, used to build and try MapUtilities here: one flat world, one player, and a console
 * that reads lines from standard input. A real Spigot or Paper server takes its place in use. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    private final File folder;
    private final PrintStream out;
    private final List<World> worlds = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Timer timer = new Timer(true);
    private final StandInPlayer player;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        new File(folder, "plugins").mkdirs();
        player = new StandInPlayer(loadWorld("world"));
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("."), System.out);
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.loadPlugin(jar);
        }
        server.join();
        System.out.println("Ready: /label args, tab /label args, op, deop, stop; other lines run as the console");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && server.handle(line); line = in.readLine()) {
        }
        server.stop();
    }

    // Loads a jar, or a folder of classes, as a real server loads a jar from plugins/, and enables it
    @SuppressWarnings("unchecked")
    public void loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> pluginCommands = new HashMap<>();
        for (String name : ((Map<String, Object>) yml.get("commands")).keySet()) {
            pluginCommands.put(name, new PluginCommand(plugin));
        }
        commands.putAll(pluginCommands);
        plugin.init(this, new File(folder, "plugins/" + yml.get("name")), new PluginDescriptionFile(String.valueOf(yml.get("version"))), pluginCommands);
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void join() throws ReflectiveOperationException {
        PlayerJoinEvent event = new PlayerJoinEvent(player);
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    // Runs one console line; false once the server is to stop
    public boolean handle(String line) {
        if (line.equals("stop")) {
            return false;
        }
        if (line.equals("op") || line.equals("deop")) {
            player.op = line.equals("op");
            return true;
        }
        boolean tab = line.startsWith("tab /");
        CommandSender sender = tab || line.startsWith("/") ? player : console;
        String[] words = line.substring(tab ? 5 : sender == player ? 1 : 0).split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else if (tab) {
            out.println("[tab] " + command.tabComplete(sender, words[0], args));
        } else {
            command.execute(sender, words[0], args);
        }
        return true;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    // A loaded world of that name, else the folder of that name loaded or made
    public World loadWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) {
                return world;
            }
        }
        World world = new StandInWorld(name);
        try {
            world.getWorldFolder().mkdirs();
            if (!new File(world.getWorldFolder(), "level.dat").exists()) {
                world.save();
            }
            Files.write(new File(world.getWorldFolder(), "uid.dat").toPath(), UUID.randomUUID().toString().getBytes());
            Files.write(new File(world.getWorldFolder(), "session.lock").toPath(), new byte[0]);
        } catch (IOException | UncheckedIOException e) {
            return null;
        }
        worlds.add(world);
        return world;
    }

    @Override
    public File getWorldContainer() {
        return folder;
    }

    @Override
    public List<World> getWorlds() {
        return worlds;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored here, while Bukkit records each listener under its plugin
        // so the handlers are dropped when that plugin is disabled.
        listeners.add(listener);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // Tasks run on this Timer's own thread at a fixed 50 ms per tick, whereas Bukkit runs
        // runTaskLater tasks on the main server thread, counting real ticks.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, delay * 50);
        return new BukkitTask() {
        };
    }

    private class StandInWorld implements World {

        private final String name;

        StandInWorld(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void save() {
            try {
                Files.write(new File(getWorldFolder(), "level.dat").toPath(), name.getBytes());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public File getWorldFolder() {
            return new File(folder, name);
        }

        // The stand-in world is flat
        @Override
        public int getHighestBlockYAt(Location location) {
            return 64;
        }
    }

    private class StandInPlayer implements Player {

        private boolean op = true;
        private World world;

        StandInPlayer(World world) {
            this.world = world;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[player] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return op;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public boolean teleport(Location location) {
            // Teleporting always succeeds here and only swaps the world, while Bukkit's teleport
            // returns false when the move is cancelled.
            world = location.getWorld();
            out.println("[teleport] " + location);
            return true;
        }
    }
}
