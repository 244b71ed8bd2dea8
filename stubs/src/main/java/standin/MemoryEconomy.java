// Stand-in for Vault with an economy plug-in behind it: balances kept in memory, keyed by player name.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.plugin.Plugin;

/**
 * One object acts as both the Vault plug-in and the economy, which in Vault are separate objects.
 */
public class MemoryEconomy implements Economy, Plugin {
    public final Map<String, Double> balances = new HashMap<>();

    public double getBalance(String playerName) {
        return balances.getOrDefault(playerName, 0.0);
    }

    @Override
    public EconomyResponse withdrawPlayer(String playerName, double amount) {
        double balance = getBalance(playerName);
        if (amount < 0) {
            return new EconomyResponse(0, balance, "Cannot withdraw a negative amount");
        }
        if (amount > balance) {
            return new EconomyResponse(0, balance, "Insufficient funds");
        }
        balances.put(playerName, balance - amount);
        return new EconomyResponse(amount, balance - amount, null);
    }
}
