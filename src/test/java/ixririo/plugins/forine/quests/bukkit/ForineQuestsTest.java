package ixririo.plugins.forine.quests.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

import ixririo.plugins.forine.quests.bukkit.data.QuestTable;
import ixririo.plugins.forine.quests.bukkit.data.QuestType;

class ForineQuestsTest {

    @Test
    @SuppressWarnings("unchecked")
    void enablingReadsBlocksCreatesTableAndSetsDates() throws Exception {
        TestServer.get();
        ForineQuests plugin = ForineQuests.getInstance();

        Map<String, Object> blocks = (Map<String, Object>) new Yaml()
                .<Map<String, Object>>load(getClass().getResourceAsStream("/config.yml")).get("blocks");
        for (QuestType type : QuestType.values())
            assertEquals(((Map<String, Object>) blocks.get(type.name().toLowerCase())).keySet(),
                    plugin.getBlocks().get(type).keySet());
        assertEquals(null, plugin.findBlock("unknown"));

        try (ResultSet tables = TestServer.connection().getMetaData()
                .getTables(null, null, "quests", null)) {
            assertTrue(tables.next());
        }

        Date daily = plugin.getDates().get(QuestType.DAILY);
        Date weekly = plugin.getDates().get(QuestType.WEEKLY);
        Date monthly = plugin.getDates().get(QuestType.MONTHLY);
        assertTrue(daily.after(new Date()));
        assertEquals(plugin.getConfig().getInt("recalculation.hours"), field(daily, Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.TUESDAY, field(weekly, Calendar.DAY_OF_WEEK));
        assertEquals(1, field(monthly, Calendar.DAY_OF_MONTH));
        assertFalse(weekly.before(daily));
        assertFalse(monthly.before(daily));
    }

    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    @Test
    void questTableMatchesPlayerByUuidOrByName() throws Exception {
        TestServer.get();
        TestServer.reset("Tabled", 7, 0, 0, 0, 0);

        assertEquals(7, table("uuid:uuid").getData(TestServer.uuid("Tabled"), "Other", "blocks_broken"));
        assertEquals(7, table("name:name").getData(TestServer.uuid("Other"), "Tabled", "blocks_broken"));
        assertEquals(0, table("uuid:uuid").getData(TestServer.uuid("Other"), "Tabled", "blocks_broken"));
    }

    private static QuestTable table(String player) {
        Map<String, Object> section = new HashMap<>();
        section.put("table", "player_stats");
        section.put("player", player);
        return new QuestTable(new ConfigurationSection("stats", section));
    }
}
