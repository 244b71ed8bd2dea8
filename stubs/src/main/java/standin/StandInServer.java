// Stand-in for the Minecraft server that hosts a plug-in: one world, players, signs, commands and events.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager, ServicesManager {
    static final Logger LOG = Logger.getLogger("Minecraft");

    private record Declared(JavaPlugin plugin, Command command, String usage) {
    }

    public final World world = new World() {
        private final Location spawn = new Location(this, 0, 64, 0);

        @Override
        public Location getSpawnLocation() {
            return spawn;
        }
    };
    /** The economy that Vault's stand-in serves; null until installVault. */
    public MemoryEconomy economy;
    /** Whether each message a player or the console receives is printed, as the console does. */
    public boolean printMessages;
    public final List<String> consoleMessages = new ArrayList<>();
    /** The server's own console, which holds every permission. */
    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            deliver(consoleMessages, "console", message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public Server getServer() {
            return StandInServer.this;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    private final File directory;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Declared> commands = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();

    /** A server whose plug-ins keep their data under directory/plugins. */
    public StandInServer(File directory) {
        this.directory = directory;
    }

    /** Keeps a message that a player or the console receives, and prints it with printMessages on. */
    void deliver(List<String> received, String receiver, String message) {
        received.add(message);
        if (printMessages) {
            System.out.println("[to " + receiver + "] " + Console.plain(message));
        }
    }

    public void installVault() {
        economy = new MemoryEconomy();
        plugins.put("Vault", economy);
    }

    /** Loads the plug-in in a jar or classes folder, as its plugin.yml says, and enables it. */
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(directory, "plugins/" + description.getName()));
        plugins.put(description.getName(), plugin);
        description.getCommands().forEach((name, properties) -> {
            Declared declared = new Declared(plugin, new Command() {
            }, String.valueOf(properties.getOrDefault("usage", "/<command>")));
            // Only the bare name and its aliases are registered, whereas Bukkit also accepts each
            // of them in the form pluginname:command.
            commands.put(name.toLowerCase(), declared);
            for (Object alias : (List<?>) properties.getOrDefault("aliases", List.of())) {
                commands.put(alias.toString().toLowerCase(), declared);
            }
        });
        // onLoad is never called here, whereas Bukkit calls it before onEnable.
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        // Plug-ins are disabled in load order and their listeners stay registered, whereas Bukkit
        // disables in reverse order and unregisters each plug-in's listeners.
        for (Plugin plugin : plugins.values()) {
            if (plugin instanceof JavaPlugin javaPlugin) {
                javaPlugin.onDisable();
            }
        }
    }

    /** A player joins away from the spawn, holding these permissions. */
    public StandInPlayer join(String name, String... permissions) {
        StandInPlayer player = new StandInPlayer(this, name, new Location(world, 100, 64, 100), permissions);
        players.put(name.toLowerCase(), player);
        return player;
    }

    /** The player or the console types a command line, such as "/heal Bob". */
    public void command(CommandSender sender, String line) {
        String[] words = line.substring(1).trim().split("\\s+");
        String label = words[0];
        Declared declared = commands.get(label.toLowerCase());
        if (declared == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        try {
            if (!declared.plugin().onCommand(sender, declared.command(), label, Arrays.copyOfRange(words, 1, words.length))) {
                sender.sendMessage(declared.usage().replace("<command>", label));
            }
        } catch (RuntimeException e) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            LOG.log(Level.SEVERE, "Exception executing command '" + label + "'", e);
        }
    }

    /** The player places a sign and writes these lines; the sign then holds the lines the event left. */
    public StandInSign placeSign(StandInPlayer player, String... typed) {
        StandInSign sign = new StandInSign();
        String[] lines = new String[4];
        for (int i = 0; i < 4; i++) {
            lines[i] = i < typed.length ? typed[i] : "";
        }
        SignChangeEvent event = new SignChangeEvent(sign, player, lines);
        fire(event);
        // The lines are copied even when a listener cancels the event, whereas Bukkit leaves the
        // sign unchanged for a cancelled SignChangeEvent.
        for (int i = 0; i < 4; i++) {
            sign.setLine(i, event.getLine(i));
        }
        return sign;
    }

    public void click(StandInPlayer player, StandInSign sign) {
        fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, sign));
    }

    /** Calls each registered @EventHandler method that takes this event. */
    public void fire(Object event) {
        // Handlers run in registration order whatever their priority or ignoreCancelled setting,
        // and only public methods are found, whereas Bukkit orders handlers by priority, skips
        // cancelled events for ignoreCancelled handlers and also finds non-public handler methods.
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        LOG.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }

    @Override
    public StandInPlayer getPlayer(String name) {
        // This is an exact match that ignores case, whereas Bukkit's getPlayer also falls back to
        // a player whose name starts with the given text.
        return players.get(name.toLowerCase());
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plug-in argument is ignored, whereas Bukkit throws when the plug-in is not enabled
        // and ties each listener to its plug-in.
        listeners.add(listener);
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return economy != null && service == Economy.class ? new RegisteredServiceProvider<>(service.cast(economy)) : null;
    }
}
