/*
 * Tells joining players who hold the map.updates permission that an update is available, one
 * second after they join, based on a static flag kept on Main.
 */
package me.Obvinor.MapUtilities.listeners;

import me.Obvinor.MapUtilities.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerJoinListener implements Listener {

    /**
     * Plugin instance looked up from Main so that the delayed task below has an owner.
     */
    public JavaPlugin plugin = Main.getPlugin(Main.class);

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Both checks must pass: without the permission, or with the flag false, nothing is
        // scheduled.
        if (!player.hasPermission("map.updates") || !Main.updateAvailable) return;
        // The delay of 20 ticks is one second at the normal tick rate.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            player.sendMessage(Main.color("&3[MapUtilities] &bUpdate available!"));
            player.sendMessage(Main.color("&3[MapUtilities] &bDownload it here:"));
            player.sendMessage(Main.color("&3[MapUtilities] &bhttps://www.spigotmc.org/resources/97278/"));
        }, 20L);
    }
}
