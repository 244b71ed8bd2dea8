/*
 * Provides chat commands that heal, feed, cleanse or rescue players, either the sender alone or
 * one named online player. onEnable writes the config defaults to disk, and onCommand reads PREFIX
 * and the ALLOW_ flags from that config on each call. Each action needs its own permission node
 * and config flag. The else-if chain is checked in order, so the first branch whose permission,
 * flag and label all pass handles the command. If none passes, the method returns false.
 */
package co.Landeren.Doctor;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;

public class Process extends JavaPlugin {
	/**
	 * The shared server logger is used, so each message puts the plugin's name in brackets by hand
	 * to tell it apart.
	 */
	public final Logger log = Logger.getLogger("Minecraft");	
	public void onDisable(){
		PluginDescriptionFile PDF = this.getDescription();
		log.info("[" + PDF.getName() + "] Plugin has been disabled!");
		log.info("[" + PDF.getName() + "] Could the server be shutting down?");
	}
	public void onEnable(){
		PluginDescriptionFile PDF = this.getDescription();
		log.info("[" + PDF.getName() + "] Plugin has been enabled!");
		log.info("[" + PDF.getName() + "] Initialising config...");
		// copyDefaults(true) fills keys missing from the loaded config with the bundled defaults.
		// saveConfig then writes the result to disk. This keeps PREFIX and the ALLOW_ flags
		// present for onCommand.
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
		log.info("[" + PDF.getName() + "] Done!");
	}
	/**
	 * Returning true means the command was handled. Returning false lets Bukkit show the command's
	 * usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		// PREFIX is read from the loaded config on every command.
		String Prefix = this.getConfig().getString("PREFIX");
		// Only a Player can be cast; a console or command-block sender is refused.
		if(!(sender instanceof Player)){
			sender.sendMessage(Prefix + ChatColor.RED + " Only players can use this command!");
			return true;
		}
		Player player = (Player) sender;
		// A failed permission or flag sends no error. For example, with ALLOW_HEAL false, "/heal"
		// skips every later branch, since none matches its label, and reaches return false.
		if(player.hasPermission("doctor.heal") && this.getConfig().getBoolean("ALLOW_HEAL") && commandLabel.equalsIgnoreCase("heal")){
			if(args.length == 0){
				// 20 health points is 10 hearts, a full bar at the default maximum.
				player.setHealth(20);
				player.sendMessage(Prefix + ChatColor.GREEN + " You have been healed!");
				return true;
			}
			else if(args.length == 1){
				// getPlayer matches the name against online players and returns null for no match.
				Player targetPlayer = player.getServer().getPlayer(args[0]);
				if(targetPlayer == null){
					player.sendMessage(Prefix + ChatColor.RED + " Player is not online!");
					return true;
				}
				// The target is healed, but only the target gets a message. The sender is told
				// nothing.
				targetPlayer.setHealth(20);
				targetPlayer.sendMessage(Prefix + ChatColor.GREEN + " You have been healed!");
				return true;
			}
			else{
				player.sendMessage(Prefix + ChatColor.RED + " Player is not online!");
				return true;
			}
		}
		else if(player.hasPermission("doctor.cleanse") && this.getConfig().getBoolean("ALLOW_CLEANSE") && (commandLabel.equalsIgnoreCase("cleanse") || commandLabel.equalsIgnoreCase("ext"))){
			if(args.length == 0){
				// Zero fire ticks puts out burning at once. Only the nine effects listed below are
				// removed, and any other effect stays.
				player.setFireTicks(0);
				player.removePotionEffect(PotionEffectType.BLINDNESS);
				player.removePotionEffect(PotionEffectType.CONFUSION);
				player.removePotionEffect(PotionEffectType.HARM);
				player.removePotionEffect(PotionEffectType.HUNGER);
				player.removePotionEffect(PotionEffectType.POISON);
				player.removePotionEffect(PotionEffectType.SLOW);
				player.removePotionEffect(PotionEffectType.SLOW_DIGGING);
				player.removePotionEffect(PotionEffectType.WEAKNESS);
				player.removePotionEffect(PotionEffectType.WITHER);
				player.sendMessage(Prefix + ChatColor.GREEN + " You have been cleansed!");
				return true;
			}
			else if(args.length == 1){
				Player targetPlayer = player.getServer().getPlayer(args[0]);
				if(targetPlayer == null){
					player.sendMessage(Prefix + ChatColor.RED + " Player is not online!");
					return true;
				}
				// The same fire reset and effect list is repeated for the target, so a change to
				// one list must be made to the other.
				targetPlayer.setFireTicks(0);
				targetPlayer.removePotionEffect(PotionEffectType.BLINDNESS);
				targetPlayer.removePotionEffect(PotionEffectType.CONFUSION);
				targetPlayer.removePotionEffect(PotionEffectType.HARM);
				targetPlayer.removePotionEffect(PotionEffectType.HUNGER);
				targetPlayer.removePotionEffect(PotionEffectType.POISON);
				targetPlayer.removePotionEffect(PotionEffectType.SLOW);
				targetPlayer.removePotionEffect(PotionEffectType.SLOW_DIGGING);
				targetPlayer.removePotionEffect(PotionEffectType.WEAKNESS);
				targetPlayer.removePotionEffect(PotionEffectType.WITHER);
				targetPlayer.sendMessage(Prefix + ChatColor.GREEN + " You have been cleansed!");
				return true;
			}
			else{
				player.sendMessage(Prefix + ChatColor.RED + " Player is not online!");
				return true;
			}
		}
		else if(player.hasPermission("doctor.feed") && this.getConfig().getBoolean("ALLOW_FEED") && commandLabel.equalsIgnoreCase("feed")){
			if(args.length == 0){
				// 20 is the full food bar. Saturation is not changed.
				player.setFoodLevel(20);
				player.sendMessage(Prefix + ChatColor.GREEN + " You have been fed!");
				return true;
			}
			else if(args.length == 1){
				Player targetPlayer = player.getServer().getPlayer(args[0]);
				if(targetPlayer == null){
					player.sendMessage(Prefix + ChatColor.RED + " Player is not online!");
					return true;
				}
				targetPlayer.setFoodLevel(20);
				targetPlayer.sendMessage(Prefix + ChatColor.GREEN + " You have been fed!");
				return true;
			}
			else{
				player.sendMessage(Prefix + ChatColor.RED + " Player is not online!");
				return true;
			}
		}
		else if(player.hasPermission("doctor.rescue") && this.getConfig().getBoolean("ALLOW_RESCUE") && commandLabel.equalsIgnoreCase("rescue")){
			if(args.length == 0){
				// The fire, food and health resets come before the teleport. The player then lands
				// at the spawn of their own current world, not of a fixed world.
				player.setFireTicks(0);
				player.setFoodLevel(20);
				player.setHealth(20);
				player.teleport(player.getWorld().getSpawnLocation());
				player.sendMessage(Prefix + ChatColor.GREEN + " You have been rescued!");
				return true;
			}
			else if(args.length == 1){
				Player targetPlayer = player.getServer().getPlayer(args[0]);
				if(targetPlayer == null){
					player.sendMessage(Prefix + ChatColor.RED + " Player is not online!");
					return true;
				}
				// For a target, the same three resets are applied.
				targetPlayer.setFireTicks(0);
				targetPlayer.setFoodLevel(20);
				targetPlayer.setHealth(20);
				targetPlayer.sendMessage(Prefix + ChatColor.GREEN + " You have been rescued!");
				return true;
			}
			else{
				player.sendMessage(Prefix + ChatColor.RED + " Player is not online!");
				return true;
			}
		}
		else if(commandLabel.equalsIgnoreCase("dochelp")){
			player.sendMessage(
				Prefix +
				ChatColor.GOLD + "\n ---- Doctor Help ---- " + "\n" +
				ChatColor.GREEN + "/heal: Heals the player by 10 hearts " + "\n" +
				"/feed: Feeds the player 10 food " + "\n" +
				"/cleanse: Removes fire and potion effects " + "\n" +
				"/dochelp: Shows this message"
			);
			return true;
		}
		else{
			// This is reached by a label none of the branches handles, or when the permission or
			// flag for the label fails.
			return false;
		}
	}
}
