/* Stand-in for the Bukkit API, used to build and try MapUtilities here; a real server provides the real one. */
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);
}
