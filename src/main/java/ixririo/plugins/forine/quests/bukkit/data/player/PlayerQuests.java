/*
 * Holds one player's daily, weekly and monthly quests and converts them to and from a JSON-style
 * map. The constructor parses each list and, for an online player, resizes every list to the
 * number of QuestRank permissions the player holds. New quests get blocks from randomBlock, with
 * start and current values read from the block for this player. toJson writes the same three keys
 * that parseQuestList reads.
 */
package ixririo.plugins.forine.quests.bukkit.data.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Data;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ixririo.plugins.forine.quests.bukkit.ForineQuests;
import ixririo.plugins.forine.quests.bukkit.data.QuestBlock;
import ixririo.plugins.forine.quests.bukkit.data.QuestRank;
import ixririo.plugins.forine.quests.bukkit.data.QuestType;

@Data
public class PlayerQuests {

    private UUID uuid;
    private String name;

    private List<PlayerQuest> daily;
    private List<PlayerQuest> weekly;
    private List<PlayerQuest> monthly;

    public PlayerQuests(UUID uuid, String name, Map<String, Object> json) {
        this.uuid = uuid;
        this.name = name;

        this.daily = parseQuestList(QuestType.DAILY, json, "daily");
        this.weekly = parseQuestList(QuestType.WEEKLY, json, "weekly");
        this.monthly = parseQuestList(QuestType.MONTHLY, json, "monthly");

        // Only online players are resized. Offline loads, as in resetQuests, keep the sizes stored
        // in the database.
        Player player = Bukkit.getPlayer(uuid);

        if (player != null && player.isOnline())
            fillQuests(player);
    }

    /**
     * A player holding 2 of the rank permissions gets exactly 2 quests of every type, and one
     * holding none gets empty lists.
     */
    public void fillQuests(Player player) {
        int count = 0;

        for (QuestRank rank : QuestRank.values()) {
            if (player.hasPermission(rank.perm))
                count++;
        }

        for (QuestType type : QuestType.values())
            fillQuests(type, count);
    }

    /**
     * Trims from the end, keeping the lowest ordinals. Starting from 1 quest with 3 required, it
     * appends quests with ordinals 2 and 3.
     */
    public void fillQuests(QuestType type, int required) {
        List<PlayerQuest> quests = getQuests(type);

        while (quests.size() > required)
            quests.remove(quests.size() - 1);

        while (quests.size() < required) {
            PlayerQuest quest = new PlayerQuest(type, uuid, name);
            quest.setOrdinal(quests.size() + 1);

            // Collects the blocks already chosen for this quest and passes them to randomBlock.
            List<QuestBlock> exclude = new ArrayList<>();

            for (int i = 0; i < type.blocksCount; i++) {
                PlayerQuestBlock block = new PlayerQuestBlock(uuid, name);

                QuestBlock random = ForineQuests.getInstance().randomBlock(type, exclude);
                exclude.add(random);

                block.setBlock(random);

                int data = random.getData(uuid, name);

                // Start and current begin equal, both taken from the value read at creation.
                block.setCurrent(data);
                block.setStart(data);

                quest.getBlocks().add(block);
            }

            quests.add(quest);
        }
    }

    public List<PlayerQuest> getQuests(QuestType type) {
        // Returns the live list, so resetQuests and fillQuests change the stored quests in place.
        switch (type) {
            case DAILY:
                return daily;
            case WEEKLY:
                return weekly;
            case MONTHLY:
                return monthly;
            default:
                throw new IllegalArgumentException("No quests of type " + type);
        }
    }

    @SuppressWarnings("unchecked")
    private List<PlayerQuest> parseQuestList(QuestType type, Map<String, Object> json, String key) {
        List<PlayerQuest> quests = new ArrayList<>();

        // Null JSON, as for a player with no row, gives empty lists, which the constructor then
        // fills if the player is online.
        if (json == null)
            return quests;

        // Each key holds a list of quests, and each quest is a list of block maps.
        List<List<Map<String, Object>>> list = (List<List<Map<String, Object>>>) json.get(key);

        for (int i = 0; i < list.size(); i++) {
            List<Map<String, Object>> quest = list.get(i);

            PlayerQuest playerQuest = new PlayerQuest(type, uuid, name, quest);

            // Ordinals are not stored in the JSON; they come from list position, starting at 1.
            playerQuest.setOrdinal(i + 1);

            quests.add(playerQuest);
        }

        return quests;
    }

    public Map<String, Object> toJson() {
        Map<String, Object> json = new HashMap<>();

        json.put("daily", daily.stream().map(PlayerQuest::toJson).collect(Collectors.toList()));
        json.put("weekly", weekly.stream().map(PlayerQuest::toJson).collect(Collectors.toList()));
        json.put("monthly", monthly.stream().map(PlayerQuest::toJson).collect(Collectors.toList()));

        return json;
    }

}
