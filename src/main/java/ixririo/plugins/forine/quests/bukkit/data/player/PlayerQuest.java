package ixririo.plugins.forine.quests.bukkit.data.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ixririo.plugins.commons.Sched;
import ixririo.plugins.forine.quests.bukkit.ForineQuests;
import ixririo.plugins.forine.quests.bukkit.data.QuestType;

/**
 * One quest of a player: a list of blocks, dropped once the quest is completed.
 */
@Data
@RequiredArgsConstructor
public class PlayerQuest {

    private final QuestType type;
    private final UUID uuid;
    private final String name;

    private int ordinal;
    private List<PlayerQuestBlock> blocks = new ArrayList<>();

    public PlayerQuest(QuestType type, UUID uuid, String name, List<Map<String, Object>> json) {
        this(type, uuid, name);

        for (Map<String, Object> block : json)
            blocks.add(new PlayerQuestBlock(uuid, name, block));
    }

    public boolean isFinished() {
        return blocks.isEmpty();
    }

    /**
     * Reads every block's current value again, then tells whether all of them reached their amount.
     */
    public boolean canBeCompleted() {
        boolean completed = !isFinished();

        for (PlayerQuestBlock block : blocks) {
            block.setCurrent(block.getBlock().getData(uuid, name));

            completed &= block.isReached();
        }

        return completed;
    }

    /**
     * Finishes the quest at once; the rewards and the message are given on the main thread.
     */
    public void doComplete(Player p) {
        blocks.clear();

        Sched.sync(() -> {
            p.giveExp(type.exp);

            reward("coins", type.coins);
            reward("cases", type.cases);

            p.sendMessage("§aВы выполнили квест: §f" + type.name + " квест #" + ordinal);
        });
    }

    private void reward(String key, int amount) {
        if (amount == 0)
            return;

        String command = ForineQuests.getInstance().getConfig().getString("rewards." + key)
                .replace("%player%", name)
                .replace("%amount%", String.valueOf(amount));

        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
    }

    public List<Map<String, Object>> toJson() {
        return blocks.stream().map(PlayerQuestBlock::toJson).collect(Collectors.toList());
    }

}
