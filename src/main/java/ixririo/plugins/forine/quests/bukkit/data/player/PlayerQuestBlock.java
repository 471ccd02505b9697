/*
 * Tracks one player's progress on one QuestBlock as the difference between a baseline and the
 * latest read of the block's column. isReached and the lore line both come from that difference.
 * toJson and the map constructor convert to and from the stored keys id, start and current.
 */
package ixririo.plugins.forine.quests.bukkit.data.player;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Data;
import lombok.RequiredArgsConstructor;

import ixririo.plugins.forine.quests.bukkit.ForineQuests;
import ixririo.plugins.forine.quests.bukkit.data.QuestBlock;

/**
 * A player's progress on one quest block: its value when the quest was given, and when last read.
 */
@Data
@RequiredArgsConstructor
public class PlayerQuestBlock {

    private final UUID uuid;
    private final String name;

    private QuestBlock block;
    private int start, current;

    public PlayerQuestBlock(UUID uuid, String name, Map<String, Object> json) {
        this(uuid, name);

        // Only the id is stored, so the block is looked up again through the plugin on every load.
        this.block = ForineQuests.getInstance().findBlock((String) json.get("id"));
        // The cast to Number accepts whatever numeric type the JSON parser yields.
        this.start = ((Number) json.get("start")).intValue();
        this.current = ((Number) json.get("current")).intValue();
    }

    public boolean isReached() {
        // Progress counts from start. With start 100, current 3100 and amount 3000 the block is
        // reached; at current 3099 it is not.
        return current - start >= block.getAmount();
    }

    public String getLoreLine() {
        if (isReached())
            return "§a✔ §7" + block.getName() + ": §fвыполнено";

        // For example, start 0, current 299 and amount 300 show as 299/300.
        return "§7" + block.getName() + ": §f" + (current - start) + "§7/§f" + block.getAmount();
    }

    public Map<String, Object> toJson() {
        Map<String, Object> json = new HashMap<>();

        json.put("id", block.getId());
        json.put("start", start);
        json.put("current", current);

        return json;
    }

}
