/*
 * Player ranks, each with a display name and a permission node built from the lowercase constant
 * name, for example forine.lord for LORD.
 */
package ixririo.plugins.forine.quests.bukkit.data;

@SuppressWarnings("SpellCheckingInspection")
public enum QuestRank {

    PLAYER("Игрок"), VIP("VIP"), PREMIUM("Премиум"), LORD("Лорд"), SPONSOR("Спонсор"), LEGEND("Легенда"), TITAN("Титан");

    public final String name, perm;

    QuestRank(String name) {
        this.name = name;
        this.perm = "forine." + name().toLowerCase();
    }

}
