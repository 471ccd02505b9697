/*
 * Maps one row of the quests table to and from PlayerQuests. The @Table and @Column annotations
 * describe the row. One constructor starts a fresh row for a player and the other reads a row from
 * a query result. setData stores a quests map as JSON text, and toQuests parses that text back.
 */
package ixririo.plugins.forine.quests.bukkit.data.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;

import ixririo.commons.sql.Column;
import ixririo.commons.sql.Table;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuests;
import ixririo.plugins.forine.quests.bukkit.utils.SimpleJson;

/**
 * A row of the quests table; data holds the player's quests as JSON.
 */
@Table("quests")
public class QuestsEntry {

    /**
     * Holds the UUID's string form, which is 36 characters. It is the key that rows are looked up
     * and deleted by.
     */
    @Column(value = "VARCHAR(36)", primaryKey = true)
    private final String uuid;

    @Column("VARCHAR(16)")
    private final String name;

    @Column("TEXT")
    private String data;

    public QuestsEntry(UUID uuid, String name) {
        this.uuid = uuid.toString();
        this.name = name;
    }

    public QuestsEntry(ResultSet resultSet) throws SQLException {
        this.uuid = resultSet.getString("uuid");
        this.name = resultSet.getString("name");
        this.data = resultSet.getString("data");
    }

    public void setData(Map<String, Object> json) {
        // Replaces the whole stored text; no earlier data is merged in.
        this.data = SimpleJson.toJson(json);
    }

    @SuppressWarnings("unchecked")
    public PlayerQuests toQuests() {
        // A row whose data is still null, such as one from the first constructor, passes null on
        // instead of parsing it.
        return new PlayerQuests(UUID.fromString(uuid), name,
                data == null ? null : (Map<String, Object>) SimpleJson.parseJson(data));
    }

}
