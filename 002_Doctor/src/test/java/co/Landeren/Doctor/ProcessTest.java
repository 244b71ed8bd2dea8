/*
 * Checks the Doctor plug-in's Vault charges, its split self and other permissions, its config
 * switches and its [Doctor] signs on a test server loaded from target/classes. Before each test, a
 * handler on the Minecraft logger starts collecting log text. Then start(true) installs the
 * economy, loads the plug-in and joins Doc with every permission in DOCTOR and a balance of 100.
 * join hurts each new player the same way and sets their balance, so each cost shows as a
 * difference from the starting balance. Process.econ is shared static state, so start resets it
 * and one server's economy does not carry into the next.
 */
package co.Landeren.Doctor;

import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.potion.PotionEffect;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInSign;

public class ProcessTest {
    /**
     * doctor.free.healthcare is not among these, so Doc pays for every service.
     */
    private static final String[] DOCTOR = {"doctor.heal.self", "doctor.heal.other", "doctor.cleanse.self",
        "doctor.cleanse.other", "doctor.feed.self", "doctor.feed.other", "doctor.rescue.self", "doctor.rescue.other",
        "doctor.signs.place", "doctor.signs.use.all"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the message text is kept, so checks compare whole strings such as the missing-Vault
     * warning.
     */
    private final List<String> log = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private StandInServer server;
    private StandInPlayer doctor, patient;

    @Before
    public void startWithVault() throws Exception {
        Logger.getLogger("Minecraft").addHandler(handler);
        start(true);
    }

    @After
    public void removeHandler() {
        // The logger is shared by the whole JVM, so each test's handler must be removed or it
        // would keep filling its old list.
        Logger.getLogger("Minecraft").removeHandler(handler);
    }

    private void start(boolean vault) throws Exception {
        // Without this reset, the economy hooked by an earlier server would remain, and the null
        // check after start(false) could not pass.
        Process.econ = null;
        server = new StandInServer(folder.getRoot());
        if (vault) {
            server.installVault();
        }
        server.load(new File("target/classes"));
        doctor = join("Doc", 100, DOCTOR);
    }

    private StandInPlayer join(String name, double balance, String... permissions) {
        StandInPlayer player = server.join(name, permissions);
        player.health = 3;
        player.foodLevel = 2;
        player.fireTicks = 80;
        for (var type : List.of(BLINDNESS, CONFUSION, HARM, HUNGER, POISON, SLOW, SLOW_DIGGING, WEAKNESS, WITHER, REGENERATION)) {
            player.addPotionEffect(new PotionEffect(type, 600, 0));
        }
        // After start(false) there is no economy, so balances are skipped.
        if (server.economy != null) {
            server.economy.balances.put(name, balance);
        }
        return player;
    }

    private File config() {
        return new File(folder.getRoot(), "plugins/Doctor/config.yml");
    }

    /**
     * This always restarts with Vault, so tests that restart can still read balances.
     */
    private void restartWith(String yaml) throws Exception {
        Files.writeString(config().toPath(), yaml);
        server.stop();
        start(true);
    }

    /**
     * Reads server.economy directly, so it cannot be used in a test that started without Vault.
     */
    private double balance(StandInPlayer player) {
        return server.economy.getBalance(player.getName());
    }

    private static String last(StandInPlayer player) {
        return player.messages.get(player.messages.size() - 1);
    }

    @Test
    public void enablingHooksTheEconomyAndWritesTheDefaults() throws Exception {
        assertSame(server.economy, Process.econ);
        String written = Files.readString(config().toPath());
        assertTrue(written, written.contains("HEAL_COST: 10") && written.contains("USE_SIGNS: true"));
    }

    @Test
    public void withoutVaultEveryServiceIsFree() throws Exception {
        // Replaces the server built by @Before. The handler stays attached, so the warning logged
        // while enabling is caught.
        start(false);
        assertTrue(log.contains("[Doctor] Vault wasn't found..."));
        assertNull(Process.econ);
        server.command(doctor, "/heal");
        // Only a single message arrives, because with no economy there is no debit notice before
        // the heal.
        assertEquals(List.of("[Doctor]\u00A7a You have been healed!"), doctor.messages);
        assertEquals(20, doctor.health, 0);
    }

    @Test
    public void resetConfigPutsTheDefaultConfigBack() throws Exception {
        // RESET_CONFIG true is expected to overwrite the whole file with the jar's config.yml,
        // HEAL_COST 99 included.
        restartWith("RESET_CONFIG: true\nHEAL_COST: 99\n");
        assertEquals(Files.readString(new File("target/classes/config.yml").toPath()), Files.readString(config().toPath()));
    }

    @Test
    public void healChargesTheSenderForSelfOrOther() {
        StandInPlayer patient = join("Pat", 0);
        server.command(doctor, "/heal");
        // The debit notice comes first: 100 less HEAL_COST 10 leaves 90.
        assertEquals("[Doctor]\u00A7a You were debited 10.0 and now have 90.0!", doctor.messages.get(0));
        assertEquals("[Doctor]\u00A7a You have been healed!", last(doctor));
        assertEquals(20, doctor.health, 0);
        server.command(doctor, "/heal Pat");
        // Healing Pat charges the sender, not Pat, who has 0: 90 - 10 = 80.
        assertEquals(80, balance(doctor), 0);
        assertEquals(20, patient.health, 0);
        assertEquals("[Doctor]\u00A7a You have been healed!", last(patient));
    }

    @Test
    public void refusalsAndFreeHealthcareAreNotCharged() {
        StandInPlayer poor = join("Poor", 5, "doctor.heal.self");
        // A balance of 5 cannot cover the cost of 10, so the economy's error is shown and nothing
        // is healed.
        server.command(poor, "/heal");
        assertEquals("[Doctor]\u00A7c An error occured: Insufficient funds!", last(poor));
        assertEquals(3, poor.health, 0);
        // Poor lacks doctor.cleanse.other, and the balance still at 5 shows that refusals cost
        // nothing.
        server.command(poor, "/cleanse Doc");
        assertEquals("/cleanse [player]", last(poor));
        assertEquals(5, balance(poor), 0);
        // doctor.free.healthcare waives the charge at balance 0, so only the heal message is sent.
        StandInPlayer free = join("Free", 0, "doctor.heal.self", "doctor.free.healthcare");
        server.command(free, "/heal");
        assertEquals(List.of("[Doctor]\u00A7a You have been healed!"), free.messages);
    }

    @Test
    public void cleanseAndExtChargeAndRemoveHarmfulEffects() {
        StandInPlayer patient = join("Pat", 0);
        server.command(doctor, "/cleanse");
        server.command(doctor, "/ext Pat");
        // The two cleanses together take 10 from 100.
        assertEquals(90, balance(doctor), 0);
        for (StandInPlayer player : List.of(doctor, patient)) {
            assertEquals(0, player.fireTicks);
            assertEquals(Set.of(REGENERATION), player.effects.keySet());
            assertTrue(player.messages.contains("[Doctor]\u00A7a You have been cleansed!"));
        }
    }

    @Test
    public void feedChargesAndFills() {
        StandInPlayer patient = join("Pat", 0);
        server.command(doctor, "/feed");
        server.command(doctor, "/feed Pat");
        assertEquals(90, balance(doctor), 0);
        assertEquals(20, doctor.foodLevel);
        assertEquals(20, patient.foodLevel);
    }

    @Test
    public void rescueChargesAndSendsOnlyTheSenderToSpawn() {
        StandInPlayer patient = join("Pat", 0);
        var away = patient.location;
        server.command(doctor, "/rescue");
        server.command(doctor, "/rescue Pat");
        // The two rescues take 40 together, more than any other pair of services tested here.
        assertEquals(60, balance(doctor), 0);
        for (StandInPlayer player : List.of(doctor, patient)) {
            assertEquals(20, player.health, 0);
            assertEquals(20, player.foodLevel);
            assertEquals(0, player.fireTicks);
        }
        assertEquals(server.world.getSpawnLocation(), doctor.location);
        assertEquals(away, patient.location);
    }

    @Test
    public void dochelpListsTheCommands() {
        server.command(doctor, "/dochelp");
        assertTrue(last(doctor).contains("---- Doctor Help ----"));
    }

    @Test
    public void argumentErrorsAndTheSuppressedWarning() throws Exception {
        server.command(doctor, "/heal Doc Pat");
        // Two names give the argument error instead of the usage line.
        assertEquals("[Doctor]\u00A7c Too many arguments!", last(doctor));
        server.command(doctor, "/heal Nobody");
        assertEquals("[Doctor]\u00A7c Player does not exist or isn't online!", last(doctor));
        // An unknown player is also logged, unless SUPPRESS_WARNINGS is on.
        assertTrue(log.contains("[Doctor] Player: Nobody not found..."));
        server.command(server.console, "/heal Doc");
        assertEquals(List.of("[Doctor]\u00A7c Only players can use this command!"), server.consoleMessages);
        restartWith("SUPPRESS_WARNINGS: true\n");
        // Cleared after the restart so that only the next command's log lines are checked.
        log.clear();
        server.command(doctor, "/heal Nobody");
        assertFalse(log.contains("[Doctor] Player: Nobody not found..."));
        // The restart rejoined Doc with 100, so this shows that a failed lookup charges nothing.
        assertEquals(100, balance(doctor), 0);
    }

    @Test
    public void placingSignsNeedsThePermissionAndUseSigns() throws Exception {
        // The tag becomes green [Doctor] whatever its case, the service name is capitalised, the
        // price is kept and the last line is filled with '='.
        String[] placed = server.placeSign(doctor, "[doctor]", "cLeanse", "2.5").getLines();
        assertEquals(List.of("\u00A7a[Doctor]", "Cleanse", "2.5", "==============="), List.of(placed));
        StandInPlayer patient = join("Pat", 0);
        // Pat lacks doctor.signs.place, so the typed tag is left as it is.
        assertEquals("[Doctor]", server.placeSign(patient, "[Doctor]", "heal", "2").getLine(0));
        restartWith("USE_SIGNS: false\n");
        // With USE_SIGNS false, even Doc's sign keeps its typed text.
        assertEquals("heal", server.placeSign(doctor, "[Doctor]", "heal", "2").getLine(1));
    }

    @Test
    public void usingSignsChargesThePriceAndGivesTheService() {
        StandInPlayer patient = join("Pat", 10, "doctor.signs.use.heal");
        // Pat holds only doctor.signs.use.heal and a balance of 10, and the sign's price of 2
        // leaves 8.
        server.click(patient, server.placeSign(doctor, "[Doctor]", "heal", "2"));
        assertEquals(8, balance(patient), 0);
        PotionEffect regeneration = patient.effects.get(REGENERATION);
        // A sign heal comes as regeneration. Its duration comes from the missing health, (20 - 3)
        // * 4 = 68 ticks, and its amplifier is 4.
        assertEquals((20 - 3) * 4, regeneration.getDuration());
        assertEquals(4, regeneration.getAmplifier());
        server.click(doctor, server.placeSign(doctor, "[Doctor]", "cleanse", "1"));
        assertEquals(Set.of(REGENERATION), doctor.effects.keySet());
        server.click(doctor, server.placeSign(doctor, "[Doctor]", "feed", "1"));
        assertEquals(20, doctor.foodLevel);
        server.click(doctor, server.placeSign(doctor, "[Doctor]", "rescue", "1"));
        assertEquals(server.world.getSpawnLocation(), doctor.location);
        assertEquals(20, doctor.health, 0);
        // Three signs at 1 each take 3 from 100, and placing them cost nothing.
        assertEquals(97, balance(doctor), 0);
    }

    @Test
    public void badPricesAndLeftClicksGiveNothing() {
        StandInSign free = server.placeSign(doctor, "[Doctor]", "feed", "abc");
        server.click(doctor, free);
        assertEquals("[Doctor]\u00A7c This sign has an invalid price!", last(doctor));
        // A negative price gives no service, so food stays at 2.
        server.click(doctor, server.placeSign(doctor, "[Doctor]", "feed", "-1"));
        assertEquals(2, doctor.foodLevel);
        StandInSign sign = server.placeSign(doctor, "[Doctor]", "feed", "1");
        // Fired directly as a left click, since only right clicks are expected to use a sign.
        server.fire(new PlayerInteractEvent(doctor, Action.LEFT_CLICK_BLOCK, sign));
        assertEquals(2, doctor.foodLevel);
        // Still 100, so neither bad price nor the left click charged anything.
        assertEquals(100, balance(doctor), 0);
    }
}
