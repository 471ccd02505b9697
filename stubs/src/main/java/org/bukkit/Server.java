// Stand-in for the Minecraft server: loads the plugin that plugin.yml names, as a server does, and
// takes console lines (see the README). It keeps no world: only players, events, commands and tasks.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

@Getter
public class Server {

    private final Map<UUID, Player> players = new ConcurrentHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Command> commands = new HashMap<>();
    private JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        Server server = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; )
            if (!line.trim().isEmpty())
                server.console(line);
        System.exit(0);
    }

    /**
     * Reads plugin.yml from the classpath and enables the plugin that it names, with its data folder
     * under the folder of the system property forine.server.dir (target/server by default).
     */
    public static Server start() throws Exception {
        Server server = new Server();
        Bukkit.setServer(server);

        ConfigurationSection description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new YamlConfiguration(new Yaml().load(in));
        }
        ConfigurationSection commands = description.getConfigurationSection("commands");
        // Only the command names are kept, so aliases and other command keys in plugin.yml are
        // ignored, unlike Bukkit.
        if (commands != null)
            for (String name : commands.getKeys(false))
                server.commands.put(name, new Command(name));

        String name = description.getString("name");
        server.plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        server.plugin.init(new File(System.getProperty("forine.server.dir", "target/server"), "plugins/" + name));
        server.scheduler.runTask(() -> {
            server.pluginManager.enablePlugin(server.plugin);
            System.out.println("Enabled " + name + " " + description.getString("version"));
        }).get();
        return server;
    }

    /** Runs one console line on the main thread and waits for it. */
    public void console(String line) throws Exception {
        scheduler.runTask(() -> handle(line.trim().split("\\s+"))).get();
    }

    public Player findPlayer(String name) {
        return players.values().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    private void handle(String[] args) {
        if (args[0].equals("stop")) {
            pluginManager.disablePlugin(plugin);
            System.exit(0);
        }

        Player player = args.length > 1 ? findPlayer(args[1]) : null;
        if (args[0].equals("join") && args.length > 1) {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + args[1]).getBytes(StandardCharsets.UTF_8));
            player = new Player(uuid, args[1], new HashSet<>(Arrays.asList(args).subList(2, args.length)));
            players.put(uuid, player);
            System.out.println(args[1] + " joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (!Arrays.asList("quit", "cmd", "inv").contains(args[0]))
            System.out.println("Commands: join <player> [permission ...], quit <player>, cmd <player> <command> [args], inv <player>, stop");
        else if (player == null)
            System.out.println("No such player online");
        else if (args[0].equals("quit")) {
            // No quit event is called here, unlike a real server, which fires PlayerQuitEvent when
            // a player leaves.
            player.setOnline(false);
            players.remove(player.getUniqueId());
            System.out.println(player.getName() + " left the game");
        } else if (args[0].equals("cmd")) {
            Command command = args.length > 2 ? commands.get(args[2]) : null;
            // A false return prints Unknown command here, where Bukkit sends the command's usage
            // text; the permission that plugin.yml declares for a command is not checked either.
            if (command == null || !plugin.onCommand(player, command, args[2], Arrays.copyOfRange(args, 3, args.length)))
                System.out.println("Unknown command");
        } else if (player.getOpenInventory() == null)
            System.out.println(player.getName() + " has no open inventory");
        else
            printInventory(player);
    }

    private void printInventory(Player player) {
        System.out.println(player.getOpenInventory().getTitle());
        ItemStack[] contents = player.getOpenInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            if (item == null)
                continue;
            System.out.println("(" + slot % 9 + "," + slot / 9 + ") " + item.getType() + ":" + item.getDurability() + " " + item.getDisplayName());
            for (String line : item.getLore())
                System.out.println("    " + line);
        }
    }
}
