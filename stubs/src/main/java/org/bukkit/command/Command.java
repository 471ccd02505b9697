// Stand-in for the Bukkit API: a command that plugin.yml declares.
package org.bukkit.command;

import lombok.Data;

@Data
public class Command {

    private final String name;
}
