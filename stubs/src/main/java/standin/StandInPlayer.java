// Stand-in for a player on the server: the state that the Doctor plug-ins read and change.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInPlayer implements Player {
    public final Set<String> permissions;
    public final List<String> messages = new ArrayList<>();
    public final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    public double health = 20;
    public int foodLevel = 20;
    public float saturation = 5;
    public int fireTicks;
    public Location location;

    private final StandInServer server;
    private final String name;

    StandInPlayer(StandInServer server, String name, Location location, String... permissions) {
        this.server = server;
        this.name = name;
        this.location = location;
        this.permissions = Set.of(permissions);
    }

    @Override
    public void sendMessage(String message) {
        server.deliver(messages, name, message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the permissions given at join count here, whereas Bukkit also grants permissions by
        // their defaults and to operators.
        return permissions.contains(permission);
    }

    @Override
    public StandInServer getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        // There is no range check here, unlike the server, which throws when health is below zero
        // or above the maximum.
        this.health = health;
    }

    @Override
    public double getMaxHealth() {
        return 20;
    }

    @Override
    public void setFoodLevel(int value) {
        foodLevel = value;
    }

    @Override
    public void setSaturation(float value) {
        saturation = value;
    }

    @Override
    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public boolean teleport(Location destination) {
        location = destination;
        return true;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(name) == this;
    }
}
