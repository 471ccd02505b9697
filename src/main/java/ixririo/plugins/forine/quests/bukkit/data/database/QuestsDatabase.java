/*
 * Keeps each player's quest data in a SQL table and caches the loaded PlayerQuests objects in
 * memory, keyed by UUID. setConnection must run before any other call, because it sets the
 * connection that every query uses and creates the table from QuestsEntry's definition. getQuests
 * reads through the cache, and the save methods write a PlayerQuests back as a QuestsEntry holding
 * its JSON. A repeating task drops cached players who are no longer online. resetQuests rebuilds
 * chosen quest types for every stored row.
 */
package ixririo.plugins.forine.quests.bukkit.data.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ixririo.commons.sql.SQLBoilerplate;
import ixririo.plugins.commons.Sched;
import ixririo.plugins.commons.db.SQLConnection;
import ixririo.plugins.forine.quests.bukkit.data.QuestType;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuest;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuests;

public class QuestsDatabase {

    /**
     * Shared by the pruning task, getQuests and resetQuests, which may run on different threads.
     */
    private static final Map<UUID, PlayerQuests> CACHE = new ConcurrentHashMap<>();

    private static SQLConnection connection;

    static {
        // Runs every 20 scheduler units and keeps only players found online. An evicted instance
        // is gone from memory, so changes to it must be saved before the player leaves.
        Sched.repeat(() -> CACHE.keySet().removeIf(id -> {
            Player player = Bukkit.getPlayer(id);

            return player == null || !player.isOnline();
        }), 20L);
    }

    public static void setConnection(SQLConnection connection) {
        QuestsDatabase.connection = connection;

        // Cached instances were loaded through the previous connection, so they are dropped.
        CACHE.clear();

        // If creating the table fails, the error is only printed and the connection stays set.
        String sql = SQLBoilerplate.getCreateTableQuery(QuestsEntry.class);

        try (PreparedStatement statement = connection.getConnection().prepareStatement(sql)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached instance if there is one. A player with no row gets a fresh entry that is
     * cached but not written until saved. Returns null if the query fails. Synchronized, so that the
     * join check and the menu, on two threads, get the same instance.
     */
    public static synchronized PlayerQuests getQuests(UUID uuid, String name) {
        PlayerQuests quests = CACHE.get(uuid);

        if (quests != null)
            return quests;

        String sql = "SELECT * FROM `quests` WHERE `uuid`='" + uuid + "';";

        try (PreparedStatement statement = connection.getConnection().prepareStatement(sql)) {
            try (ResultSet resultSet = statement.executeQuery()) {
                // An existing row is parsed. Otherwise a new entry with only the UUID and name is
                // built, and no row is written.
                if (resultSet.next())
                    quests = new QuestsEntry(resultSet).toQuests();
                else
                    quests = new QuestsEntry(uuid, name).toQuests();

                CACHE.put(uuid, quests);

                return quests;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void saveQuestsSync(PlayerQuests quests) {
        // Builds a fresh entry from the UUID, name and toJson output. The upsert query inserts a
        // new player's row or replaces an existing one. This blocks on the database, and errors
        // are only printed.
        QuestsEntry entry = new QuestsEntry(quests.getUuid(), quests.getName());
        entry.setData(quests.toJson());

        String query = SQLBoilerplate.getInsertOrUpdateQuery(entry);

        try (PreparedStatement statement = connection.getConnection().prepareStatement(query)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void saveQuestsAsync(PlayerQuests quests) {
        // The object is serialised when the async task runs, not at this call.
        Sched.async(() -> saveQuestsSync(quests));
    }

    /**
     * Returns the number of rows rebuilt. Query errors are thrown, but save errors inside
     * saveQuestsSync are only printed.
     */
    public static int resetQuests(List<QuestType> types) throws SQLException {
        int counter = 0;

        // Offset is advanced before each query. With 65 rows, pages start at 0, 30, 60 and 90,
        // returning 30, 30, 5 and 0 rows, so the loop stops with a count of 65.
        int limit = 30;
        int offset = 0;

        // Walks the table page by page until a page comes back empty.
        while (true) {
            String sql = String.format("SELECT * FROM `quests` LIMIT %d, %d;", offset, limit);

            offset += limit;

            int cnt = 0;

            try (PreparedStatement statement = connection.getConnection().prepareStatement(sql)) {
                try (ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        PlayerQuests quests = new QuestsEntry(resultSet).toQuests();

                        for (QuestType type : types) {
                            List<PlayerQuest> list = quests.getQuests(type);

                            // The size is taken before clearing, so fillQuests replaces, say, 3
                            // daily quests with 3 new random ones.
                            int size = list.size();

                            list.clear();

                            quests.fillQuests(type, size);
                        }

                        saveQuestsSync(quests);

                        // A cached copy holds the old quests: the next load reads the new ones.
                        CACHE.remove(quests.getUuid());

                        counter++;
                        cnt++;
                    }

                    // Breaking here still closes the result set and the statement.
                    if (cnt == 0)
                        break;
                }
            }
        }

        return counter;
    }

}
