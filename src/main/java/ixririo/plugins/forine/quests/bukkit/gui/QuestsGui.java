/*
 * Loads a player's quests and shows them in a six-row menu titled "Квесты". open fetches the data
 * on an async task, checks it on the main thread, saves it on another async task, then builds the
 * menu back on the main thread. The constructor first marks rank columns the player lacks
 * permission for, then fills one row per quest type.
 */
package ixririo.plugins.forine.quests.bukkit.gui;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

import ixririo.plugins.commons.ItemUtils;
import ixririo.plugins.commons.Sched;
import ixririo.plugins.commons.gui.Gui;
import ixririo.plugins.forine.quests.bukkit.ForineQuests;
import ixririo.plugins.forine.quests.bukkit.data.QuestRank;
import ixririo.plugins.forine.quests.bukkit.data.QuestType;
import ixririo.plugins.forine.quests.bukkit.data.database.QuestsDatabase;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuest;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuestBlock;
import ixririo.plugins.forine.quests.bukkit.data.player.PlayerQuests;

public class QuestsGui extends Gui {
    private QuestsGui(Player p, PlayerQuests quests) {
        super(p, "Квесты", 6);

        int col = 1;

        // Ranks map to columns in declaration order, starting at 1; col advances for every rank,
        // so the second rank always uses column 2 even when the first is unlocked. A locked rank
        // fills rows 1 to 3 of its column with grey placeholders.
        for (QuestRank rank : QuestRank.values()) {
            if (!p.hasPermission(rank.perm)) {
                for (int y = 1; y < 4; y++) {
                    add(ItemUtils.getItem(Material.INK_SACK, 8, "§cКвест недоступен",
                            "§7Для разблокировки квеста", "§7необходим ранг §f" + rank.name), toSlot(col, y));
                }
            }

            col++;
        }

        int y = 1;

        // Each quest type takes the next row from 1, and its quests fill columns from 1, numbered
        // #1, #2 and so on by x.
        for (QuestType type : QuestType.values()) {
            Date date = ForineQuests.getInstance().getDates().get(type);

            int x = 1;

            for (PlayerQuest quest : quests.getQuests(type)) {
                if (quest.isFinished())
                    add(ItemUtils.getItem(
                            Material.INK_SACK, 5,
                            "§5" + type.name + " квест #" + x,
                            "§7Квест выполнен!", "§7Этот квест снова будет",
                            "§7доступен через §f" + ForineQuests.getInstance().getRemainsString(date)), toSlot(x, y));
                else {
                    // Lore is a blank line, one line per block, another blank line, then the time
                    // left until the type's reset date.
                    List<String> lore = new ArrayList<>();

                    lore.add("");

                    for (PlayerQuestBlock block : quest.getBlocks())
                        lore.add(block.getLoreLine());

                    lore.add("");
                    lore.add("§7До обнуления квеста: §f" + ForineQuests.getInstance().getRemainsString(date));

                    add(ItemUtils.getItem(
                            Material.INK_SACK, 10,
                            "§a" + type.name + " квест #" + x,
                            lore.toArray(new String[lore.size()])), toSlot(x, y));
                }

                x++;
            }

            y++;
        }
    }

    public static void open(Player p) {
        p.sendMessage("§aЗагружаю квесты...");

        Sched.async(() -> {
            PlayerQuests quests = QuestsDatabase.getQuests(p.getUniqueId(), p.getName());
            Sched.sync(() -> {
                // A null result means loading failed, so the inventory is closed and no menu is
                // built.
                if (quests == null) {
                    p.closeInventory();

                    p.sendMessage("§cПроизошла ошибка: данные не загружены");

                    return;
                }

                // The loaded quests are saved off the main thread before the menu is built.
                Sched.async(() -> {
                    QuestsDatabase.saveQuestsSync(quests);

                    Sched.sync(() -> {
                        new QuestsGui(p, quests);
                    });
                });
            });
        });
    }
}
