/*
 * Checks the /quests menu, the remaining-time text and the JSON round trip. A player with the
 * player and vip permissions sees their stored quests, unchanged by reopening, with locked items
 * in the remaining slots. A player without permissions sees only locked items. getRemainsString
 * keeps only the units it needs, and SimpleJson both reproduces the quests map and rejects
 * malformed text.
 */
package ixririo.plugins.forine.quests.bukkit.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import ixririo.plugins.commons.gui.Gui;
import ixririo.plugins.forine.quests.bukkit.ForineQuests;
import ixririo.plugins.forine.quests.bukkit.TestServer;
import ixririo.plugins.forine.quests.bukkit.data.QuestType;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuestBlock;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuests;
import ixririo.plugins.forine.quests.bukkit.utils.SimpleJson;

class QuestsGuiTest {

    @Test
    void questsCommandShowsStoredQuestsAndLocksOtherRanks() throws Exception {
        Server server = TestServer.get();
        TestServer.reset("Menu");
        TestServer.reset("Nobody");
        server.console("join Menu forine.player forine.vip");
        server.console("join Nobody");

        Inventory menu = TestServer.openMenu("Menu");
        PlayerQuests first = TestServer.stored("Menu");
        TestServer.openMenu("Menu");
        server.console("quit Menu");

        PlayerQuests stored = TestServer.stored("Menu");
        // Reopening the menu and quitting must not change what is stored.
        assertEquals(first, stored);
        assertEquals("Квесты", menu.getTitle());
        for (QuestType type : QuestType.values()) {
            for (int x = 1; x <= 2; x++) {
                // Each type has its own row, at its ordinal plus one, and the quest number gives
                // the other coordinate.
                ItemStack item = menu.getContents()[Gui.toSlot(x, type.ordinal() + 1)];
                assertEquals("§a" + type.name + " квест #" + x, item.getDisplayName());
                List<String> shownBlocks = item.getLore().subList(1, type.blocksCount + 1);
                assertEquals(stored.getQuests(type).get(x - 1).getBlocks().stream()
                        .map(PlayerQuestBlock::getLoreLine).collect(Collectors.toList()), shownBlocks);
            }
            // Slots 3 to 7 of every type hold items of durability 8, the same value every item in
            // Nobody's menu has.
            for (int x = 3; x <= 7; x++)
                assertEquals(8, menu.getContents()[Gui.toSlot(x, type.ordinal() + 1)].getDurability());
        }

        ItemStack[] locked = TestServer.openMenu("Nobody").getContents();
        assertEquals(21, Arrays.stream(locked).filter(Objects::nonNull).filter(item -> item.getDurability() == 8).count());
        assertEquals(21, Arrays.stream(locked).filter(Objects::nonNull).count());
    }

    @Test
    void remainsStringShowsOnlyWhatRemains() throws Exception {
        TestServer.get();
        ForineQuests plugin = ForineQuests.getInstance();
        long second = 1000L, minute = 60 * second, hour = 60 * minute, day = 24 * hour;

        // Seconds are dropped once larger units are present, and so are units that come out as
        // zero, as with 11 days.
        assertEquals("1 день 2 часа", plugin.getRemainsString(in(26 * hour + 30 * second)));
        assertEquals("2 дня 5 часов 1 минута", plugin.getRemainsString(in(2 * day + 5 * hour + minute)));
        assertEquals("11 дней", plugin.getRemainsString(in(11 * day)));
        assertEquals("22 минуты", plugin.getRemainsString(in(22 * minute + 30 * second)));
        assertEquals("21 секунда", plugin.getRemainsString(in(21 * second)));
        // A past date gives a negative count: 5.5 seconds ago prints as -5, so the fraction is cut
        // toward zero.
        assertEquals("-5 секунд", plugin.getRemainsString(new Date(System.currentTimeMillis() - 5500L)));
    }

    private static Date in(long millis) {
        // The extra 500 ms absorbs the time that passes before getRemainsString runs, so the value
        // stays inside the intended second.
        return new Date(System.currentTimeMillis() + millis + 500L);
    }

    @Test
    void simpleJsonRoundTripsStoredQuestsAndRejectsBadInput() throws Exception {
        TestServer.get();
        PlayerQuests quests = new PlayerQuests(TestServer.uuid("Json"), "Json", null);
        quests.fillQuests(QuestType.DAILY, 2);
        quests.fillQuests(QuestType.WEEKLY, 1);
        // An emptied daily quest checks that an empty block list survives the round trip.
        quests.getDaily().get(1).getBlocks().clear();
        Map<String, Object> json = quests.toJson();

        assertEquals(json, SimpleJson.parseJson(SimpleJson.toJson(json)));
        // tru is not a valid JSON literal, so parsing must throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> SimpleJson.parseJson("{\"daily\": [[{\"start\": tru}]]}"));
    }
}
