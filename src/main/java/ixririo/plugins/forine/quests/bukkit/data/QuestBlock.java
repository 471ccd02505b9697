/*
 * Builds one quest step from a config section and reads a player's progress on it. The constructor
 * resolves the section's table name against the plugin's loaded tables, so those tables must be
 * loaded first. getData then asks that table for the configured column.
 */
package ixririo.plugins.forine.quests.bukkit.data;

import java.util.UUID;

import lombok.Getter;
import org.bukkit.configuration.ConfigurationSection;

import ixririo.plugins.forine.quests.bukkit.ForineQuests;

/**
 * A configured quest step: grow the value of a table's column by amount.
 */
public class QuestBlock {

    @Getter
    private final QuestType type;
    @Getter
    private final String id, name;
    @Getter
    private final int amount;

    private final String column;
    private final QuestTable table;

    /**
     * Throws IllegalStateException when the section names no configured table.
     */
    public QuestBlock(QuestType type, ConfigurationSection section) {
        this.type = type;
        this.id = section.getName();
        this.column = section.getString("column");
        this.name = section.getString("name");
        this.amount = section.getInt("amount");
        // The table is looked up only once, here. A name that is not a key of the tables map gives
        // null and is rejected below.
        this.table = ForineQuests.getInstance().getTables().get(section.getString("table"));

        if (table == null)
            throw new IllegalStateException("Unknown table in quest block " + id);
    }

    public int getData(UUID uuid, String playerName) {
        // Which row belongs to the player, by uuid or by name, is decided by the table, as
        // ForineQuestsTest shows.
        return table.getData(uuid, playerName, column);
    }

}
