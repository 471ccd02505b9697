/*
 * Checks completion against live values in player_stats. A joining player whose stats have risen
 * gets the reached quests finished, rewards dispatched and messages printed, and the result is
 * saved. canBeCompleted rereads each block's stat, so a quest that is one short stays open until
 * the stat rises.
 */
package ixririo.plugins.forine.quests.bukkit.data.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

import ixririo.plugins.forine.quests.bukkit.TestServer;
import ixririo.plugins.forine.quests.bukkit.data.QuestType;
import ixririo.plugins.forine.quests.bukkit.data.database.QuestsDatabase;

class PlayerQuestTest {

    @Test
    void joinCompletesReachedQuestsGivesRewardsAndSaves() throws Exception {
        Server server = TestServer.get();
        // The quests are filled while every stat is 100.
        TestServer.reset("Finisher", 100, 100, 100, 100, 100);
        PlayerQuests quests = new PlayerQuests(TestServer.uuid("Finisher"), "Finisher", null);
        for (QuestType type : QuestType.values())
            quests.fillQuests(type, 1);
        QuestsDatabase.saveQuestsSync(quests);
        // The stats rise only after the quests are saved, so only the check made on join can
        // notice the change.
        TestServer.sql("UPDATE player_stats SET blocks_broken = 3100, blocks_placed = 2100, mobs_killed = 400,"
                + " fish_caught = 200, minutes_played = 700 WHERE name = 'Finisher'");

        server.console("join Finisher forine.player");
        TestServer.await(() -> TestServer.stored("Finisher").getWeekly().get(0).isFinished());
        // Rewards run on the main thread after completion, so the printed exp line is awaited
        // separately from the save.
        TestServer.await(() -> TestServer.output().contains("[Finisher] +5000 exp"));

        PlayerQuests stored = TestServer.stored("Finisher");
        assertTrue(stored.getDaily().get(0).isFinished());
        // The monthly quest stays open at these stat values.
        assertFalse(stored.getMonthly().get(0).isFinished());
        String output = TestServer.output();
        assertTrue(output.contains("[Finisher] +2000 exp"));
        assertTrue(output.contains("[Finisher] §aВы выполнили квест: §fЕжедневный квест #1"));
        assertTrue(output.contains("Dispatched command: /eco give Finisher 500"));
        // A reward amount of 0 dispatches no command, which shows up as no give with 0 and no
        // cases command.
        assertFalse(output.contains("give Finisher 0"));
        assertFalse(output.contains("cases give Finisher"));
        server.console("quit Finisher");
    }

    @Test
    void questWithOneBlockShortStaysOpen() throws Exception {
        TestServer.get();
        // Sets 500 blocks broken and 299 placed, one below the value that makes the quest
        // completable further down.
        TestServer.reset("Shortfall", 500, 299, 0, 0, 0);
        PlayerQuest quest = new PlayerQuest(QuestType.DAILY, TestServer.uuid("Shortfall"), "Shortfall",
                Arrays.asList(block("break_500"), block("place_300")));

        assertFalse(quest.canBeCompleted());
        // The fresh stat is written into current even though the check returned false.
        assertEquals(299, quest.getBlocks().get(1).getCurrent());

        TestServer.sql("UPDATE player_stats SET blocks_placed = 300 WHERE name = 'Shortfall'");
        assertTrue(quest.canBeCompleted());
    }

    /**
     * Block JSON in the stored form, starting at 0, so current and progress both equal the raw
     * stat.
     */
    private static Map<String, Object> block(String id) {
        Map<String, Object> block = new HashMap<>();
        block.put("id", id);
        block.put("start", 0);
        block.put("current", 0);
        return block;
    }
}
