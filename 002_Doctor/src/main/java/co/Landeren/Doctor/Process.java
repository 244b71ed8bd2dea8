/*
 * Gives players heal, cleanse, feed and rescue services, paid or free, through chat commands and
 * through [Doctor] signs, all in one Bukkit plugin class that is also its own event listener.
 * onEnable stores a Vault economy provider in the shared static econ field, writes the config and
 * registers the class for events. While econ is null every service is given without charge. A
 * placed sign becomes a service sign in onSignChange, and a later right click on it pays the price
 * on its third line through chargeSign before the effect is applied. Commands take zero or one
 * player name and charge the sender only when mayUse says a branch will run.
 */
package co.Landeren.Doctor;

import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Process extends JavaPlugin implements Listener {

    /**
     * Each message logged here carries the plugin name in brackets, which every method that logs
     * rebuilds from the plugin description.
     */
    public final Logger log = Logger.getLogger("Minecraft");
    /**
     * Set by setupEconomy when the plugin is enabled, and read by chargeSign and onCommand. Null
     * means no economy, and then both skip charging, so every service is free.
     */
    public static Economy econ = null;

    //Setup Vault economy
    private boolean setupEconomy() {
        // Each failed step returns false and leaves econ null. onEnable only logs this, and the
        // plugin keeps running without charging anyone.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        // Vault being installed is not enough: an economy plugin must also have registered an
        // Economy provider with the services manager, otherwise rsp is null.
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        if (econ != null) {
            return true;
        } else {
            return false;
        }
    }

    //Charge the price written on a Doctor sign, returns false if the service must not be given
    private boolean chargeSign(Player player, Sign sign, String Prefix) {
        // No economy, or the doctor.free.healthcare permission, makes the service free. The price
        // line is not read in that case, so a sign with a bad price still works for these players.
        if (econ == null || player.hasPermission("doctor.free.healthcare")) {
            return true;
        }
        double price;
        // The third sign line, index 2, holds the price exactly as the placer typed it, because
        // onSignChange does not touch that line. Text that is not a number becomes -1, so the
        // check below rejects it.
        try {
            price = Double.parseDouble(sign.getLine(2).trim());
        } catch (NumberFormatException e) {
            price = -1;
        }
        // Written as !(price >= 0) so that NaN, for which every comparison is false, is rejected
        // along with negative prices. parseDouble also accepts Infinity, which the second test
        // rejects. Example: "12.5" passes and 12.5 is withdrawn; "-3", "NaN" and "Infinity" fail;
        // "0" passes with a zero withdrawal.
        if (!(price >= 0) || Double.isInfinite(price)) {
            player.sendMessage(Prefix + ChatColor.RED + " This sign has an invalid price!");
            return false;
        }
        // The player is charged before any effect is applied. A false return makes the calling
        // sign branch in onPlayerInteract stop, so a failed payment gives nothing.
        EconomyResponse r = econ.withdrawPlayer(player.getName(), price);
        if(r.transactionSuccess()) {
            player.sendMessage(Prefix + ChatColor.GREEN + " You were debited " +r.amount+" and now have "+r.balance+"!");
            return true;
        } else {
            player.sendMessage(Prefix + ChatColor.RED + " An error occured: "+r.errorMessage+"!");
            return false;
        }
    }

    //Whether a command's self or other branch will serve the player, who is charged only then
    private boolean mayUse(Player player, String[] args, String service) {
        // && binds tighter than ||, so this reads as the self-branch test or the other-branch
        // test, matching the two if tests in each command block. Example: Alice runs /heal Bob
        // holding only doctor.heal.self. Bob is not Alice and she lacks doctor.heal.other, so she
        // is not charged and nobody is healed.
        return (args.length == 0 || player.getServer().getPlayer(args[0]) == player) && player.hasPermission("doctor."+service+".self")
                || args.length == 1 && player.hasPermission("doctor."+service+".other");
    }

    @Override
    public void onDisable() {
        // Only logs; there is no state to release.
        PluginDescriptionFile PDF = this.getDescription();
        String Prefix = "["+PDF.getName()+"]";

        log.info(Prefix + " Plugin has been disabled!");
        log.info(Prefix + " Could the server be shutting down?");

        return;
    }

    @Override
    public void onEnable() {
        PluginDescriptionFile PDF = this.getDescription();
        String Prefix = "["+PDF.getName()+"]";

        log.info(Prefix + " Plugin has been enabled!");

        //Setup Vault
        if(!setupEconomy()) {
            log.info(Prefix + " Vault wasn't found...");
        }

        //Initalise Plugin
        log.info(Prefix + " Initialising...");

        //Config and Saving
        getConfig().options().copyDefaults(true);
        // copyDefaults(true) fills in any key missing from the loaded config with its default
        // value, and saveConfig writes the merged result back to config.yml.
        saveConfig();
        // This only announces the setting. onCommand reads the flag again to silence its
        // unknown-player warning.
        if (getConfig().getBoolean("SUPPRESS_WARNINGS")) {
            log.info(Prefix + " Warnings will be suppressed!");
        }

        if(getConfig().getBoolean("RESET_CONFIG")) {
            // true replaces the config.yml that saveConfig just wrote with the jar's default.
            saveResource("config.yml", true); //copy in new default config
        }

        //Registers events
        getServer().getPluginManager().registerEvents(this, this);
        // Once the listener is registered above, onSignChange and onPlayerInteract receive events.
        // Without that registration, signs would never be converted or used.
        log.info(Prefix + " Listener Initialised...");

        log.info(Prefix + " Done!");

        return;
    }


    @EventHandler
    public void onSignChange(SignChangeEvent event){

        //Sign listeners
        Sign sign = (Sign)event.getBlock().getState();


        // All three must hold: the typed [Doctor], doctor.signs.place, and USE_SIGNS. Otherwise
        // the sign keeps its plain [Doctor] text, which onPlayerInteract does not match, so the
        // sign stays inert. A second line that names none of the four services also leaves the
        // sign unchanged.
        if (event.getLine(0).equalsIgnoreCase("[Doctor]") && event.getPlayer().hasPermission("doctor.signs.place")  && getConfig().getBoolean("USE_SIGNS")){
            if(event.getLine(1).equalsIgnoreCase("heal")){
                //1st:colour first line of the sign...
                sign.update();
                event.setLine(0, "\u00A7a[Doctor]");
                //2nd: tell what kind of sign it is
                event.setLine(1, "Heal");
                //3rd depiction:
                event.setLine(3, "===============");
                sign.update();

            } else if (event.getLine(1).equalsIgnoreCase("cleanse")){
                //1st:colour first line of the sign...
                sign.update();
                event.setLine(0, "\u00A7a[Doctor]");
                //2nd: tell what kind of sign it is
                event.setLine(1, "Cleanse");
                //3rd depiction:
                event.setLine(3, "===============");
                sign.update();

            } else if (event.getLine(1).equalsIgnoreCase("feed")){
                //1st:colour first line of the sign...
                sign.update();
                event.setLine(0, "\u00A7a[Doctor]");
                //2nd: tell what kind of sign it is
                event.setLine(1, "Feed");
                //3rd depiction:
                event.setLine(3, "===============");
                sign.update();

            } else if (event.getLine(1).equalsIgnoreCase("rescue")){
                //1st:colour first line of the sign...
                sign.update();
                event.setLine(0, "\u00A7a[Doctor]");
                //2nd: tell what kind of sign it is
                event.setLine(1, "Rescue");
                //3rd depiction:
                event.setLine(3, "===============");
                sign.update();
            }
        }
    }




    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        PluginDescriptionFile PDF = this.getDescription();
        String Prefix = "["+PDF.getName()+"]";

        // Check to see if a player right-clicked something
        if(event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            // Left clicks, clicks in the air and other actions end here, so only a right click on
            // a block reaches the sign check.
            return;
        }

        // Doctor Sign interaction
        if (event.getClickedBlock().getState() instanceof Sign  && getConfig().getBoolean("USE_SIGNS")) {
            // The USE_SIGNS test above runs on every click, so turning it off also disables signs
            // that were placed earlier.
            Sign sign = (Sign) event.getClickedBlock().getState();

            // Each branch needs its own service permission or doctor.signs.use.all, then charges
            // before acting. Heal gives Regeneration at amplifier 4 for (max health - health) * 4
            // ticks, truncated to an int. At 6 of 20 health that is 14 * 4 = 56 ticks; at full
            // health the duration is 0.
            if (sign.getLine(0).equalsIgnoreCase("\u00A7a[Doctor]") && sign.getLine(1).equalsIgnoreCase("Heal") && (event.getPlayer().hasPermission("doctor.signs.use.heal") || event.getPlayer().hasPermission("doctor.signs.use.all"))) {

                //Vault money juju
                if (!chargeSign(player, sign, Prefix)) {
                    return;
                }
                //Heal
                //regenerate the missing health over time
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,(int)((player.getMaxHealth()-player.getHealth())*4),4));
                player.sendMessage(Prefix + ChatColor.GREEN + " You have been healed!");
            }else if (sign.getLine(0).equalsIgnoreCase("\u00A7a[Doctor]") && sign.getLine(1).equalsIgnoreCase("Cleanse") && (event.getPlayer().hasPermission("doctor.signs.use.cleanse") || event.getPlayer().hasPermission("doctor.signs.use.all"))) {
                
                if (!chargeSign(player, sign, Prefix)) {
                    return;
                }
                //Cleanse
                player.setFireTicks(0);
                // Saturation is set to 5 rather than raised by 5. The feed sign and the cleanse
                // and feed commands use the same value.
                player.setSaturation(5);
                player.removePotionEffect(PotionEffectType.BLINDNESS);
                player.removePotionEffect(PotionEffectType.CONFUSION);
                player.removePotionEffect(PotionEffectType.HARM);
                player.removePotionEffect(PotionEffectType.HUNGER);
                player.removePotionEffect(PotionEffectType.POISON);
                player.removePotionEffect(PotionEffectType.SLOW);
                player.removePotionEffect(PotionEffectType.SLOW_DIGGING);
                player.removePotionEffect(PotionEffectType.WEAKNESS);
                player.removePotionEffect(PotionEffectType.WITHER);

                player.sendMessage(Prefix +ChatColor.GREEN+" You have been cleansed!");

            }else if (sign.getLine(0).equalsIgnoreCase("\u00A7a[Doctor]") && sign.getLine(1).equalsIgnoreCase("Feed") && (event.getPlayer().hasPermission("doctor.signs.use.feed") || event.getPlayer().hasPermission("doctor.signs.use.all"))) {
                
                if (!chargeSign(player, sign, Prefix)) {
                    return;
                }
                //Feed
                player.setFoodLevel(20);
                // Food level 20 is a full food bar.
                player.setSaturation(5);
                player.sendMessage(Prefix + ChatColor.GREEN+" You have been fed!");
            }

            if (sign.getLine(0).equalsIgnoreCase("\u00A7a[Doctor]") && sign.getLine(1).equalsIgnoreCase("Rescue") && (event.getPlayer().hasPermission("doctor.signs.use.rescue") || event.getPlayer().hasPermission("doctor.signs.use.all"))) {
                
                if (!chargeSign(player, sign, Prefix)) {
                    return;
                }
                //Rescue
                player.setFireTicks(0);
                player.setFoodLevel(20);
                player.setHealth(20);
                // Sign rescue teleports to the spawn of the player's current world, unlike the
                // rescue command's other-player branch.
                player.teleport(player.getWorld().getSpawnLocation());
                player.sendMessage(Prefix + ChatColor.GREEN+" You have been rescued!");
            }
        }
    }



    @Override
    public boolean onCommand(CommandSender sender, Command cmd,
            String commandLabel, String[] args) {

        PluginDescriptionFile PDF = this.getDescription();
        String Prefix = "["+PDF.getName()+"]";
        // The sender is used as a Player throughout this method, so other senders are refused.
        if (!(sender instanceof Player)) {
            sender.sendMessage(Prefix + ChatColor.RED + " Only players can use this command!");
            return true;
        }
        Player player = (Player)sender;

        //Catch wrong command structure
        if(args.length > 1) {
            // More than one argument is refused before any lookup. With no argument a service
            // command serves the sender; with one it names the player to serve.
            player.sendMessage(Prefix + ChatColor.RED +" Too many arguments!");
            return true;
        }
        
        //Catch player not found scenario on commands
        if (args.length == 1) {
            // getPlayer returns null when no online player matches the name. getName then throws
            // NullPointerException, which is caught to report the unknown name. The warning is
            // logged only while SUPPRESS_WARNINGS is false.
            try {
                Player targetPlayer = player.getServer().getPlayer(args[0]);
                targetPlayer.getName();
            }catch (java.lang.NullPointerException e) {
                if(getConfig().getBoolean("SUPPRESS_WARNINGS") == false){
                log.warning(Prefix + " Player: "+args[0]+" not found...");
                }
                player.sendMessage(Prefix + ChatColor.RED +" Player does not exist or isn't online!");
                return true;
            }
            // The lookup is repeated because the first targetPlayer exists only inside the try
            // block. At this point the result is known to be non-null.
            Player targetPlayer = player.getServer().getPlayer(args[0]);
            if(!targetPlayer.isOnline()) {
                player.sendMessage(Prefix + ChatColor.RED +" Player isn't online!");
                return true;
            }
        }


        //Detect commands
        
        if (getConfig().getBoolean("ALLOW_HEAL") && commandLabel.equalsIgnoreCase("heal")){
                // The sender pays HEAL_COST, read as an int, even when healing someone else.
                // Holders of free healthcare and servers without an economy skip payment. A failed
                // withdrawal returns before either branch runs, so nobody is healed.
                if (econ != null && !player.hasPermission("doctor.free.healthcare") && mayUse(player, args, "heal")){
                    EconomyResponse r = econ.withdrawPlayer(player.getName(), getConfig().getInt("HEAL_COST"));
                    if(r.transactionSuccess()) {
                        sender.sendMessage(Prefix + ChatColor.GREEN + " You were debited " +r.amount+" and now have "+r.balance+"!");
                    } else {
                        sender.sendMessage(Prefix + ChatColor.RED + " An error occured: "+r.errorMessage+"!");
                        return true;
                    }
                }

                //For self-command
                if((args.length == 0 || player.getServer().getPlayer(args[0]) == player) && player.hasPermission("doctor.heal.self")) {
                    // Naming yourself counts as the self branch, so Alice running /heal Alice
                    // needs doctor.heal.self, not doctor.heal.other. Health is set straight to 20
                    // here, while the sign heals over time.
                    player.setHealth(20);
                    //set health to 10 hearts
                    player.sendMessage(Prefix+ChatColor.GREEN+" You have been healed!");
                    return true;
                }
                
                //For other-command
                if (args.length == 1 && player.hasPermission("doctor.heal.other")) {
                    // The name was checked above, before any command was matched, to belong to an
                    // online player, so targetPlayer is not null here.
                    Player targetPlayer = player.getServer().getPlayer(args[0]);
                    targetPlayer.setHealth(20); 
                    //set health to 10 hearts
                    targetPlayer.sendMessage(Prefix+ChatColor.GREEN+" You have been healed!");
                    return true;
                }
        }

        // A heal that ran neither branch, or that ALLOW_HEAL disabled, falls through to here and
        // on to the final return false. cleanse and ext are two labels for this one block.
        if (getConfig().getBoolean("ALLOW_CLEANSE") && ((commandLabel.equalsIgnoreCase("cleanse")) || (commandLabel.equalsIgnoreCase("ext")))){
                if (econ != null && !player.hasPermission("doctor.free.healthcare") && mayUse(player, args, "cleanse")){
                    // The cost comes from CLEANSE_COST; otherwise charging follows the same rule
                    // as heal.
                    EconomyResponse r = econ.withdrawPlayer(player.getName(), getConfig().getInt("CLEANSE_COST"));
                    if(r.transactionSuccess()) {
                        sender.sendMessage(Prefix + ChatColor.GREEN + " You were debited " +r.amount+" and now have "+r.balance+"!");
                    } else {
                        sender.sendMessage(Prefix + ChatColor.RED + " An error occured: "+r.errorMessage+"!");
                        return true;
                    }
               }
                //For self-command
                if((args.length == 0 || player.getServer().getPlayer(args[0]) == player) && player.hasPermission("doctor.cleanse.self")) {
                    player.setFireTicks(0);
                    player.setSaturation(5);
                    player.removePotionEffect(PotionEffectType.BLINDNESS);
                    player.removePotionEffect(PotionEffectType.CONFUSION);
                    player.removePotionEffect(PotionEffectType.HARM);
                    player.removePotionEffect(PotionEffectType.HUNGER);
                    player.removePotionEffect(PotionEffectType.POISON);
                    player.removePotionEffect(PotionEffectType.SLOW);
                    player.removePotionEffect(PotionEffectType.SLOW_DIGGING);
                    player.removePotionEffect(PotionEffectType.WEAKNESS);
                    player.removePotionEffect(PotionEffectType.WITHER);
                    player.sendMessage(Prefix+ChatColor.GREEN+" You have been cleansed!");
                    return true;
                }

                //For other-command
                if (args.length == 1 && player.hasPermission("doctor.cleanse.other")) {
                    // Applies the same effects as the self branch to the target. Only the target
                    // gets the confirmation; the sender sees just the debit message.
                    Player targetPlayer = player.getServer().getPlayer(args[0]);
                    targetPlayer.setFireTicks(0);
                    targetPlayer.setSaturation(5);
                    targetPlayer.removePotionEffect(PotionEffectType.BLINDNESS);
                    targetPlayer.removePotionEffect(PotionEffectType.CONFUSION);
                    targetPlayer.removePotionEffect(PotionEffectType.HARM);
                    targetPlayer.removePotionEffect(PotionEffectType.HUNGER);
                    targetPlayer.removePotionEffect(PotionEffectType.POISON);
                    targetPlayer.removePotionEffect(PotionEffectType.SLOW);
                    targetPlayer.removePotionEffect(PotionEffectType.SLOW_DIGGING);
                    targetPlayer.removePotionEffect(PotionEffectType.WEAKNESS);
                    targetPlayer.removePotionEffect(PotionEffectType.WITHER);
                    targetPlayer.sendMessage(Prefix+ChatColor.GREEN+" You have been cleansed!");
                    return true;
                }
        }

        if(getConfig().getBoolean("ALLOW_FEED") && commandLabel.equalsIgnoreCase("feed")){
                if (econ != null && !player.hasPermission("doctor.free.healthcare") && mayUse(player, args, "feed")){
                    // The cost comes from FEED_COST, and the sender pays it even when feeding
                    // another player.
                    EconomyResponse r = econ.withdrawPlayer(player.getName(), getConfig().getInt("FEED_COST"));
                    if(r.transactionSuccess()) {
                        sender.sendMessage(Prefix + ChatColor.GREEN + " You were debited " +r.amount+" and now have "+r.balance+"!");
                    } else {
                        sender.sendMessage(Prefix + ChatColor.RED + " An error occured: "+r.errorMessage+"!");
                        return true;
                    }
                }

                //For self-command
                if((args.length == 0  || player.getServer().getPlayer(args[0]) == player) && player.hasPermission("doctor.feed.self")) {
                    player.setFoodLevel(20);
                    player.setSaturation(5);
                    //feed player to full
                    player.sendMessage(Prefix+ChatColor.GREEN+" You have been fed!");
                    return true;
                }

                //For other-command
                if (args.length == 1 && player.hasPermission("doctor.feed.other")) {
                    Player targetPlayer = player.getServer().getPlayer(args[0]);
                    targetPlayer.setFoodLevel(20);
                    targetPlayer.setSaturation(5);
                    //feed player to full
                    targetPlayer.sendMessage(Prefix+ChatColor.GREEN+" You have been fed!");
                    return true;

                }
        }

        if(getConfig().getBoolean("ALLOW_RESCUE") && commandLabel.equalsIgnoreCase("rescue")){
                if (econ != null && !player.hasPermission("doctor.free.healthcare") && mayUse(player, args, "rescue")){
                    EconomyResponse r = econ.withdrawPlayer(player.getName(), getConfig().getInt("RESCUE_COST"));
                    if(r.transactionSuccess()) {
                        sender.sendMessage(Prefix + ChatColor.GREEN + " You were debited " +r.amount+" and now have "+r.balance+"!");
                    } else {
                        sender.sendMessage(Prefix + ChatColor.RED + " An error occured: "+r.errorMessage+"!");
                        return true;
                    }
                }

                //For self-command
                if((args.length == 0  || player.getServer().getPlayer(args[0]) == player) && player.hasPermission("doctor.rescue.self")) {
                 //Do all

                    player.setFireTicks(0);
                    player.setFoodLevel(20);
                    player.setHealth(20);
                    // Self rescue teleports to the spawn of the sender's current world.
                    player.teleport(player.getWorld().getSpawnLocation());
                    player.sendMessage(Prefix + ChatColor.GREEN+" You have been rescued!");
                    return true;
                }

                //For other-command
                if (args.length == 1 && player.hasPermission("doctor.rescue.other")) {
                    Player targetPlayer = player.getServer().getPlayer(args[0]);

                    // Restores fire, food and health but leaves the target where they stand.
                    // RESCUE_COST is still taken from the sender.
                    targetPlayer.setFireTicks(0);
                    targetPlayer.setFoodLevel(20);
                    targetPlayer.setHealth(20);
                    //NO TELEPORTING!!!

                    targetPlayer.sendMessage(Prefix + ChatColor.GREEN+" You have been rescued!");
                    return true;

                }

        }

        // No ALLOW_* key gates help in this method. The text lists only heal, feed, cleanse and
        // dochelp.
        if(commandLabel.equalsIgnoreCase("dochelp")) {
            player.sendMessage(Prefix + ChatColor.GOLD + "\n ---- Doctor Help ---- \n" + ChatColor.GREEN +
                "/heal: Heals the player by 10 hearts \n" +
                "/feed: Feeds the player 10 food \n" +
                "/cleanse: Removes fire and potion effects \n" +
                "/dochelp: Shows this message");

            return true;
        }
        // Reached when the label matched no enabled command, or when a service command ran neither
        // branch, for example because a permission was missing. Bukkit then shows the command's
        // usage text.
        return false;
    }
}
