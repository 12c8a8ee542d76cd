/* Stand-in for the Bukkit API, used to build and try MapUtilities here; a real server provides the real one. */
package org.bukkit.scheduler;

/**
 * No cancel or getTaskId, unlike Bukkit's BukkitTask.
 */
public interface BukkitTask {
}
