/*
 * Starts the server once per JVM and shares it between all tests. get writes a config.yml copied
 * from the packaged one, with an extra daily block whose table is nowhere. It also copies
 * System.out into a buffer, starts the server and creates player_stats. The other helpers use the
 * plugin's SQL connection to clear, update and read rows. openMenu and await poll until a
 * condition holds, for at most ten seconds.
 */
package ixririo.plugins.forine.quests.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.yaml.snakeyaml.Yaml;

import ixririo.plugins.forine.quests.bukkit.data.database.QuestsEntry;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuests;
import ixririo.plugins.forine.sql.api.SQLConnectionAPI;

/**
 * The stand-in server with the plugin, started once for all tests, with the shipped config plus a
 * block that names an unknown table; it keeps what is printed.
 */
public final class TestServer {

    /**
     * Grows across every test and is never cleared here, so checks look for text with contains
     * rather than exact matches.
     */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();

    private static Server server;

    private TestServer() {}

    @SuppressWarnings("unchecked")
    public static synchronized Server get() throws Exception {
        if (server != null)
            return server;

        Map<String, Object> config = new Yaml().load(TestServer.class.getResourceAsStream("/config.yml"));
        Map<String, Object> unknown = new HashMap<>();
        unknown.put("table", "nowhere");
        ((Map<String, Object>) ((Map<String, Object>) config.get("blocks")).get("daily")).put("unknown", unknown);

        // If forine.server.dir is unset, File treats the path as relative to the working
        // directory. The config has to be written before Server.start so the plugin reads it on
        // enable.
        File folder = new File(System.getProperty("forine.server.dir"), "plugins/ForineQuests");
        folder.mkdirs();
        Files.write(new File(folder, "config.yml").toPath(), new Yaml().dump(config).getBytes(StandardCharsets.UTF_8));

        PrintStream console = System.out;
        // Swapped in before start-up so that start-up output is captured too. Autoflush and UTF-8
        // keep non-ASCII message text intact in output().
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Single bytes go through the array overload so both the console and the buffer
                // receive them.
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) {
                console.write(bytes, offset, length);
                OUTPUT.write(bytes, offset, length);
            }
        }, true, "UTF-8"));

        server = Server.start();
        // The plugin does not create player_stats, so it is created here. Its five stat columns
        // follow the order that reset inserts them in.
        sql("CREATE TABLE IF NOT EXISTS player_stats (uuid VARCHAR(36) PRIMARY KEY, name VARCHAR(16),"
                + " blocks_broken INT NOT NULL DEFAULT 0, blocks_placed INT NOT NULL DEFAULT 0, mobs_killed INT NOT NULL DEFAULT 0,"
                + " fish_caught INT NOT NULL DEFAULT 0, minutes_played INT NOT NULL DEFAULT 0)");
        return server;
    }

    /**
     * Bukkit's offline-mode UUID is the name-based UUID of OfflinePlayer:name, so tests can
     * compute a player's UUID from the name alone.
     */
    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Drops the player's stored quests and stats, then gives the stats these values when any are given. */
    public static void reset(String name, int... stats) throws Exception {
        sql("DELETE FROM quests WHERE uuid = ?", uuid(name).toString());
        sql("DELETE FROM player_stats WHERE uuid = ?", uuid(name).toString());
        // Exactly five stats are read, in column order from blocks_broken to minutes_played.
        // Passing one to four values throws ArrayIndexOutOfBoundsException.
        if (stats.length > 0)
            sql("INSERT INTO player_stats VALUES (?, ?, ?, ?, ?, ?, ?)", uuid(name).toString(), name,
                    stats[0], stats[1], stats[2], stats[3], stats[4]);
    }

    /** The plugin's own connection. */
    public static Connection connection() throws Exception {
        return SQLConnectionAPI.getConnection(ForineQuests.getInstance()).getConnection();
    }

    public static int sql(String sql, Object... values) throws Exception {
        // Binds the values in order, counting parameter indexes from 1 as JDBC does, and returns
        // the count of changed rows.
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                statement.setObject(i + 1, values[i]);
            return statement.executeUpdate();
        }
    }

    /** The player's quests as the quests table holds them, or null without a row. */
    public static PlayerQuests stored(String name) throws Exception {
        try (PreparedStatement statement = connection().prepareStatement("SELECT * FROM quests WHERE uuid = ?")) {
            statement.setString(1, uuid(name).toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                // uuid is the primary key, so at most one row can match.
                return resultSet.next() ? new QuestsEntry(resultSet).toQuests() : null;
            }
        }
    }

    /** Sends /quests for the player and waits for the menu. */
    public static Inventory openMenu(String name) throws Exception {
        // The player must already have joined through the console join command.
        Player player = server.findPlayer(name);
        // Closing first makes the wait below see the menu that this command opens, not one left
        // open from before.
        player.closeInventory();
        server.console("cmd " + name + " quests");
        await(() -> player.getOpenInventory() != null);
        return player.getOpenInventory();
    }

    public static String output() {
        return new String(OUTPUT.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Waits up to ten seconds for the value to be true. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms. Exceptions from the condition propagate, and a true result is
        // accepted even on the last check before the deadline.
        for (long end = System.currentTimeMillis() + 10_000L; !condition.call(); Thread.sleep(50L))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out");
    }
}
