// Stand-in for the Bukkit API: called when a player comes online.
package org.bukkit.event.player;

import lombok.Data;
import org.bukkit.entity.Player;

@Data
public class PlayerJoinEvent {

    private final Player player;
}
