/*
 * Reads one integer column for a player from a SQL table named in the config, matching the player
 * by UUID or by name as the config chooses.
 */
package ixririo.plugins.forine.quests.bukkit.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;

import ixririo.plugins.commons.db.SQLConnection;
import ixririo.plugins.forine.quests.bukkit.ForineQuests;
import ixririo.plugins.forine.sql.api.SQLConnectionAPI;

public class QuestTable {

    /**
     * Fetched from the plugin instance when the table is constructed, so that instance must be set
     * before any QuestTable is built.
     */
    private SQLConnection connection = SQLConnectionAPI.getConnection(ForineQuests.getInstance());

    private final String table, playerColumn;
    private final boolean useUuid;

    public QuestTable(ConfigurationSection section) {
        this.table = section.getString("table");

        // The "player" value has the form kind:column. For example, "uuid:owner" matches the UUID
        // string in column owner, and any other kind matches the player name.
        String[] split = section.getString("player").split(":");

        this.useUuid = split[0].equals("uuid");
        this.playerColumn = split[1];
    }

    public int getData(UUID uuid, String name, String dataColumn) {
        if (connection == null)
            return 0;

        String playerIdentifier = useUuid ? uuid.toString() : name;

        // Table and column names are written into the SQL text; only the player identifier is
        // bound as a parameter.
        String sql = "SELECT `" + dataColumn + "` "
                + "FROM `" + table + "` "
                + "WHERE `" + playerColumn + "`=? "
                + "LIMIT 1;";

        try (PreparedStatement statement = connection.getConnection().prepareStatement(sql)) {
            statement.setString(1, playerIdentifier);

            try (ResultSet set = statement.executeQuery()) {
                if (set.next())
                    return set.getInt(dataColumn);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Zero is returned alike for a missing connection, no matching row or an SQL error.
        return 0;
    }

}
