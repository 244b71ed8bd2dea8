/*
 * Runs the Doctor plug-in compiled into target/classes on a test server and checks its heal,
 * cleanse, feed, rescue and help commands. Before each test, start() builds a fresh server in a
 * temporary folder and joins Doc with four permissions and Pat with none. It leaves both players
 * hurt, hungry, burning and under ten potion effects. Tests send commands through server.command
 * and then read the player fields and the last chat message. restartWith rewrites config.yml and
 * repeats start(), so the plug-in reads the new setting on enable.
 */
package co.Landeren.Doctor;

import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.potion.PotionEffect;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInPlayer;
import standin.StandInServer;

public class ProcessTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private StandInPlayer doctor, patient;

    @Before
    public void start() throws Exception {
        server = new StandInServer(folder.getRoot());
        server.load(new File("target/classes"));
        // Only Doc gets the four command permissions; Pat serves as the target and as the sender
        // without permissions.
        doctor = server.join("Doc", "doctor.heal", "doctor.cleanse", "doctor.feed", "doctor.rescue");
        patient = server.join("Pat");
        for (StandInPlayer player : List.of(doctor, patient)) {
            // These values are far from a full 20 health, 20 food and 0 fire ticks, so every
            // restoring command makes a visible change.
            player.health = 3;
            player.foodLevel = 2;
            player.fireTicks = 80;
            // REGENERATION is the one helpful effect in the list, and the cleanse test expects it
            // to survive.
            for (var type : List.of(BLINDNESS, CONFUSION, HARM, HUNGER, POISON, SLOW, SLOW_DIGGING, WEAKNESS, WITHER, REGENERATION)) {
                player.addPotionEffect(new PotionEffect(type, 600, 0));
            }
        }
    }

    private File config() {
        return new File(folder.getRoot(), "plugins/Doctor/config.yml");
    }

    /**
     * Only the keys in yaml are written to the file. start() then replaces the server and both
     * players, so earlier state is lost.
     */
    private void restartWith(String yaml) throws Exception {
        Files.writeString(config().toPath(), yaml);
        server.stop();
        start();
    }

    private static String last(StandInPlayer player) {
        return player.messages.get(player.messages.size() - 1);
    }

    @Test
    public void enablingWritesDefaultsAndAChangedPrefixShows() throws Exception {
        String written = Files.readString(config().toPath());
        assertTrue(written, written.contains("PREFIX: '[Doctor]'") && written.contains("ALLOW_RESCUE: true"));
        // The expected text shows the new prefix in place of [Doctor], followed by the green
        // colour code.
        restartWith("PREFIX: <Clinic>\n");
        server.command(doctor, "/heal");
        assertEquals("<Clinic>\u00A7a You have been healed!", last(doctor));
    }

    @Test
    public void healHealsTheSenderOrTheNamedPlayer() {
        server.command(doctor, "/heal");
        assertEquals(20, doctor.health, 0);
        // Lower-case pat must still reach Pat, so the player lookup is expected to ignore case.
        server.command(doctor, "/heal pat");
        assertEquals(20, patient.health, 0);
        assertEquals("[Doctor]\u00A7a You have been healed!", last(patient));
    }

    @Test
    public void cleanseAndExtPutOutFireAndRemoveHarmfulEffects() {
        server.command(doctor, "/cleanse");
        server.command(doctor, "/ext Pat");
        for (StandInPlayer player : List.of(doctor, patient)) {
            assertEquals(0, player.fireTicks);
            assertEquals(Set.of(REGENERATION), player.effects.keySet());
            assertEquals("[Doctor]\u00A7a You have been cleansed!", last(player));
        }
    }

    @Test
    public void feedFillsTheFoodBar() {
        server.command(doctor, "/feed");
        server.command(doctor, "/feed Pat");
        assertEquals(20, doctor.foodLevel);
        assertEquals(20, patient.foodLevel);
    }

    @Test
    public void rescueRestoresAndSendsOnlyTheSenderToSpawn() {
        // Saved so the test can show that rescuing another player restores them without moving
        // them.
        var away = patient.location;
        server.command(doctor, "/rescue");
        server.command(doctor, "/rescue Pat");
        for (StandInPlayer player : List.of(doctor, patient)) {
            assertEquals(20, player.health, 0);
            assertEquals(20, player.foodLevel);
            assertEquals(0, player.fireTicks);
            assertEquals("[Doctor]\u00A7a You have been rescued!", last(player));
        }
        assertEquals(server.world.getSpawnLocation(), doctor.location);
        assertEquals(away, patient.location);
    }

    @Test
    public void dochelpListsTheCommands() {
        server.command(patient, "/dochelp");
        assertTrue(last(patient).contains("---- Doctor Help ----"));
    }

    @Test
    public void refusalsUnknownPlayersAndTheConsole() throws Exception {
        // Without doctor.heal, Pat gets only the usage line, with no prefix, and keeps health 3.
        server.command(patient, "/heal");
        assertEquals("/heal [player]", last(patient));
        assertEquals(3, patient.health, 0);
        // Two names are expected to be refused as not online, not answered with the usage line.
        server.command(doctor, "/heal Pat Doc");
        assertEquals("[Doctor]\u00A7c Player is not online!", last(doctor));
        for (String label : List.of("heal", "cleanse", "feed", "rescue")) {
            server.command(doctor, "/" + label + " Nobody");
            assertEquals("[Doctor]\u00A7c Player is not online!", last(doctor));
        }
        // Comparing with a one-item list also shows that the console got no other message.
        server.command(server.console, "/heal Pat");
        assertEquals(List.of("[Doctor]\u00A7c Only players can use this command!"), server.consoleMessages);
        // Once ALLOW_FEED is false, even Doc, who holds doctor.feed, gets the usage line.
        restartWith("ALLOW_FEED: false\n");
        server.command(doctor, "/feed");
        assertEquals("/feed [player]", last(doctor));
        assertEquals(2, doctor.foodLevel);
    }
}
