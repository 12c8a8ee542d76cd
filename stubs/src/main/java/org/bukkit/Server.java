/* Stand-in for the Bukkit API, used to build and try MapUtilities here; a real server provides the real one. */
package org.bukkit;

import java.io.File;
import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    File getWorldContainer();

    List<World> getWorlds();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();
}
