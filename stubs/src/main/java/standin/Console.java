// Stand-in for the server's console: loads a plug-in jar and plays its players from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Runs a plug-in jar against StandInServer from standard input. Vault is installed before the jar
 * loads when --vault is given. Each line is then read as join, show, hurt or balance, a slash
 * command from the console or a named player, a sign placement, or a click on the last sign
 * placed. A line that fails prints its exception and the loop continues. End of input stops the
 * server.
 */
public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: java -jar stubs/target/stubs.jar PLUGIN.jar [--vault]");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("."));
        server.printMessages = true;
        if (Arrays.asList(args).contains("--vault")) {
            server.installVault();
        }
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        StandInSign lastSign = null;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            String[] words = line.split("\\s+");
            try {
                if (words[0].isEmpty()) {
                    continue;
                } else if (words[0].equals("join")) {
                    server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
                } else if (words[0].equals("show")) {
                    show(server, player(server, words[1]));
                } else if (words[0].equals("hurt")) {
                    StandInPlayer player = player(server, words[1]);
                    player.health = Double.parseDouble(words[2]);
                    player.foodLevel = Integer.parseInt(words[3]);
                    player.fireTicks = Integer.parseInt(words[4]);
                    for (String effect : Arrays.copyOfRange(words, 5, words.length)) {
                        player.addPotionEffect(new PotionEffect(Objects.requireNonNull(PotionEffectType.getByName(effect), "no effect " + effect), 600, 0));
                    }
                } else if (words[0].equals("balance")) {
                    server.economy.balances.put(player(server, words[1]).getName(), Double.parseDouble(words[2]));
                } else if (words[0].startsWith("/")) {
                    server.command(server.console, line);
                } else if (words[1].startsWith("/")) {
                    server.command(player(server, words[0]), line.substring(words[0].length()).trim());
                } else if (words[1].equals("sign")) {
                    String text = line.split("\\s+", 3)[2];
                    lastSign = server.placeSign(player(server, words[0]), text.split("\\|", -1));
                    System.out.println("sign: " + plain(String.join(" | ", lastSign.getLines())));
                } else if (words[1].equals("click") && lastSign != null) {
                    server.click(player(server, words[0]), lastSign);
                } else {
                    System.out.println("Not understood: " + line + " (see the README)");
                }
            } catch (RuntimeException e) {
                System.out.println("Could not do '" + line + "': " + e);
            }
        }
        server.stop();
    }

    /** The text without its colour codes. */
    static String plain(String text) {
        return text.replaceAll("\u00A7.", "");
    }

    private static StandInPlayer player(StandInServer server, String name) {
        StandInPlayer player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private static void show(StandInServer server, StandInPlayer player) {
        List<String> effects = player.effects.values().stream()
                .map(e -> e.getType().getName() + " " + e.getDuration() + " ticks, amplifier " + e.getAmplifier()).toList();
        System.out.println(player.getName() + ": health " + player.health + ", food " + player.foodLevel
                + ", saturation " + player.saturation + ", fire ticks " + player.fireTicks + ", at " + player.location
                + ", effects " + effects
                + (server.economy == null ? "" : ", balance " + server.economy.getBalance(player.getName())));
    }
}
