// Stand-in for the Bukkit API: static access to the running stand-in server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Player getPlayer(UUID uuid) {
        return server.getPlayers().get(uuid);
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static CommandSender getConsoleSender() {
        return message -> System.out.println("[Console] " + message);
    }

    /**
     * Only prints the line and returns true, unlike Bukkit, which runs the command and returns
     * false when none matches.
     */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        System.out.println("Dispatched command: /" + commandLine);
        return true;
    }
}
