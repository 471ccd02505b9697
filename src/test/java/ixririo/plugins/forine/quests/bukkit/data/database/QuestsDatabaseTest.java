/*
 * Checks QuestsDatabase. A daily reset must give every stored row exactly one fresh daily quest
 * and leave the other types unchanged. An online player's menu must show saved and rerolled
 * quests. Quests are built with fillQuests, saved with saveQuestsSync and read back through
 * QuestsEntry or the menu.
 */
package ixririo.plugins.forine.quests.bukkit.data.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import ixririo.plugins.commons.gui.Gui;
import ixririo.plugins.forine.quests.bukkit.TestServer;
import ixririo.plugins.forine.quests.bukkit.data.QuestType;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuest;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuestBlock;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuests;

class QuestsDatabaseTest {

    @Test
    void resetRerollsTheGivenTypesOnEveryRow() throws Exception {
        TestServer.get();
        // Removes rows from earlier runs so that exactly 35 reset rows exist.
        TestServer.sql("DELETE FROM quests WHERE name LIKE 'reset%'");
        for (int i = 0; i < 35; i++) {
            PlayerQuests quests = new PlayerQuests(UUID.randomUUID(), "reset" + i, null);
            for (QuestType type : QuestType.values()) {
                quests.fillQuests(type, 1);
                for (PlayerQuestBlock block : quests.getQuests(type).get(0).getBlocks())
                    block.setStart(-1);
            }
            if (i == 0)
                quests.getDaily().get(0).getBlocks().clear();
            QuestsDatabase.saveQuestsSync(quests);
        }

        int count = QuestsDatabase.resetQuests(Collections.singletonList(QuestType.DAILY));

        int rows = 0, resets = 0;
        // rows counts every row, including other tests' players, while resets counts only this
        // test's players. count must therefore equal every row.
        try (PreparedStatement statement = TestServer.connection().prepareStatement("SELECT * FROM quests");
             ResultSet resultSet = statement.executeQuery()) {
            for (; resultSet.next(); rows++) {
                PlayerQuests quests = new QuestsEntry(resultSet).toQuests();
                if (!quests.getName().startsWith("reset"))
                    continue;
                resets++;
                PlayerQuest daily = quests.getDaily().get(0);
                assertEquals(1, quests.getDaily().size());
                assertEquals(QuestType.DAILY.blocksCount, daily.getBlocks().size());
                assertTrue(daily.getBlocks().stream().allMatch(block -> block.getStart() == 0));
                // Weekly blocks keep the start of -1 they were saved with.
                assertTrue(quests.getWeekly().get(0).getBlocks().stream().allMatch(block -> block.getStart() == -1));
            }
        }
        assertEquals(35, resets);
        assertEquals(rows, count);
    }

    @Test
    void onlinePlayersMenuShowsRerolledQuests() throws Exception {
        Server server = TestServer.get();
        TestServer.reset("Online");
        server.console("join Online forine.player");
        // Opened once first so the player's quests are set up before they are loaded and changed.
        TestServer.openMenu("Online");
        PlayerQuests quests = QuestsDatabase.getQuests(TestServer.uuid("Online"), "Online");
        quests.getDaily().get(0).getBlocks().clear();
        QuestsDatabase.saveQuestsSync(quests);
        // After the daily quest is finished, its item in the menu reads back with durability 5.
        ItemStack finished = TestServer.openMenu("Online").getContents()[Gui.toSlot(1, 1)];
        assertEquals(5, finished.getDurability());

        QuestsDatabase.resetQuests(Collections.singletonList(QuestType.DAILY));

        ItemStack rerolled = TestServer.openMenu("Online").getContents()[Gui.toSlot(1, 1)];
        assertEquals(10, rerolled.getDurability());
        // Two openings show the same first four lore lines, so the rerolled quest is not rolled
        // again each time the menu opens.
        assertEquals(rerolled.getLore().subList(0, 4), TestServer.openMenu("Online").getContents()[Gui.toSlot(1, 1)].getLore().subList(0, 4));
        server.console("quit Online");
    }
}
