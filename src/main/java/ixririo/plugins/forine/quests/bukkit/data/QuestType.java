/*
 * Quest periods, each with a display name, a block count and rewards in exp, coins and cases; for
 * example, MONTHLY has 7 blocks and 1 case.
 */
package ixririo.plugins.forine.quests.bukkit.data;

public enum QuestType {

    DAILY("Ежедневный", 3, 2000, 0, 0),
    WEEKLY("Еженедельный", 5, 5_000,  500, 0),
    MONTHLY("Ежемесячный", 7, 12_000, 1_000, 1);

    public final String name;
    public final int blocksCount, exp, coins, cases;

    QuestType(String name, int blocksCount, int exp, int coins, int cases) {
        this.name = name;
        this.blocksCount = blocksCount;
        this.exp = exp;
        this.coins = coins;
        this.cases = cases;
    }

}
