// Stand-in for the Bukkit API.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

/**
 * Declares only three of Bukkit's many Server methods.
 */
public interface Server {
    Player getPlayer(String name);

    PluginManager getPluginManager();

    ServicesManager getServicesManager();
}
