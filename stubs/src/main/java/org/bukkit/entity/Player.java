// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Declares only eleven of Bukkit's many Player methods.
 */
public interface Player extends CommandSender {
    double getHealth();

    void setHealth(double health);

    double getMaxHealth();

    void setFoodLevel(int value);

    void setSaturation(float value);

    void setFireTicks(int ticks);

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    boolean teleport(Location location);

    World getWorld();

    boolean isOnline();
}
