/*
 * Loads the collision mod once, with a config file that turns collision logging on, then plays
 * scripted scenes of vehicles, blocks, players and commands through ExampleHost lines. Each scene
 * checks positions, motion, yaw, damage, sounds, particles, recorded impacts or printed output.
 * Each test builds its own ExampleHost on the one shared dispatcher, while static state such as
 * VehicleCollisionHandler.lastImpact() and AddonConfig values carries over from test to test. The
 * command test carries @Order(1), so it runs before every unordered test and can still find no
 * impact recorded.
 */
package dev.jalviria.genesisvehiclecollision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.jalviria.genesisvehiclecollision.collision.CollisionZoneType;
import dev.jalviria.genesisvehiclecollision.collision.ImpactRecord;
import dev.jalviria.genesisvehiclecollision.collision.VehicleCollisionHandler;
import dev.jalviria.genesisvehiclecollision.config.AddonConfig;

import examplehost.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The mod loaded once as Forge does, with a config file, and driven through the example host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GenesisVehicleCollisionModTest {
    /**
     * Car a starts at z 0 and moves 0.5 per tick toward b, which is parked 10 blocks ahead; the
     * checks below read the last number of a vehicle line as that per-tick speed.
     */
    private static final String REAR_END = "vehicle a 0 64 0 0 0.5|vehicle b 0 64 10";
    /**
     * The same moving car as in REAR_END, aimed at two blocks at z 10 instead of at a car.
     */
    private static final String INTO_WALL = "vehicle a 0 64 0 0 0.5|block 0 64 10|block -1 64 10";
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    @BeforeAll
    static void loadMod() throws Exception {
        // The file exists only around loadMod, so the mod has to read it while loading;
        // logCollisions = true is what lets the rear-end test find the [GenesisVehicleCollision]
        // line in the console.
        Path config = Files.createDirectories(Path.of("config")).resolve("genesisvehiclecollision-common.toml");
        Files.writeString(config, "[debug]\nlogCollisions = true\n");
        dispatcher = ExampleHost.loadMod();
        Files.delete(config);
    }

    /** Runs host lines, split at '|', and returns what they printed. */
    private static String run(ExampleHost host, String lines) {
        // System.out is swapped for an autoflushing buffer so that everything the lines print
        // comes back as one string.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The bar is escaped because split takes a regex, and a bare | matches the empty
            // string, which would split between every character.
            for (String line : lines.split("\\|")) {
                host.run(line);
            }
        } finally {
            // Putting the console back in finally keeps a host line that throws from leaving every
            // later test printing into this buffer.
            System.setOut(console);
        }
        return printed.toString();
    }

    @Test
    @Order(1)
    void commandsAnswerAboutProfilesAndImpactsForOperatorsOnly() {
        ExampleHost host = new ExampleHost(dispatcher);
        // Runs first, so no crash scene has set a last impact yet.
        assertEquals("No hay colisiones registradas todavia.", run(host, "/ivcollision lastimpact").trim());
        // The player at (50, 64, 50) is far from both cars, so inspect must report that no vehicle
        // is near.
        run(host, "vehicle a 0 64 0|vehicle b 0 64 20|player 50 64 50");
        assertTrue(run(host, "/ivcollision inspect").contains("[error] No hay un vehiculo MTS/IV cercano para inspeccionar."));
        // profile matches its argument against the loaded vehicles' profiles, here example:b,
        // which has four WHEELS boxes; a name that matches nothing gives an error line.
        String profile = run(host, "/ivcollision profile b");
        assertTrue(profile.startsWith("Vehiculo: example:b") && profile.contains("Zona WHEELS: 4"), profile);
        assertTrue(run(host, "/ivcollision profile nothing").contains("[error] No hay un vehiculo cargado cuyo perfil coincida con: nothing"));
        // Standing at (1, 64, 1), next to car a at the origin, the player gets a's boxes, whose
        // front bumper sits 1.89 ahead of it.
        assertTrue(run(host, "player 1 64 1|/ivcollision boxes").contains("FRONT_BUMPER center=(0.00, 64.56, 1.89)"));
        // The player is still closer to a, yet inspect reports b once the player rides it, so a
        // ridden vehicle wins over the nearest one.
        assertTrue(run(host, "ride b|/ivcollision inspect").startsWith("Vehiculo: example:b"));

        // reload is expected to turn off the runtime debug flag that debug on has just set.
        run(host, "/ivcollision debug on|/ivcollision reload");
        assertFalse(AddonConfig.runtimeDebugEnabled());
        // Permission level 0 fails the command's requirement, so the dispatcher finds nothing
        // runnable and throws; the dispatcher takes the input without the leading slash.
        assertThrows(CommandSyntaxException.class,
                () -> dispatcher.execute("ivcollision lastimpact", new CommandSourceStack(host.player, host.level, 0)));
    }

    @Test
    void rearEndCrashPushesTheCarsApartDamagesBothAndRecordsTheImpact() {
        ExampleHost host = new ExampleHost(dispatcher);
        String console = run(host, REAR_END + "|tick 12");
        EntityVehicleF_Physics a = host.vehicles.get("a");
        EntityVehicleF_Physics b = host.vehicles.get("b");
        // Unhindered, a would reach z 6 after 12 ticks, 4 behind b. A gap above 4.4 means the
        // crash pushed the cars apart, and a has nearly stopped while b moves faster than a's
        // starting 0.5.
        assertTrue(b.position.z - a.position.z > 4.4);
        assertTrue(a.motion.z < 0.05 && b.motion.z > 0.55, a.motion.z + " " + b.motion.z);
        assertTrue(a.damage > 0.0D);
        // The struck car b takes exactly 0.8 of a's damage, and the single crash plays one sound.
        assertEquals(a.damage * 0.8D, b.damage, 1.0E-9);
        assertEquals(1, host.level.soundsPlayed);

        ImpactRecord impact = VehicleCollisionHandler.lastImpact();
        assertEquals(CollisionZoneType.FRONT_BUMPER, impact.firstZone());
        assertEquals(CollisionZoneType.REAR_BUMPER, impact.secondZone());
        // The log line names both cars with their zones and the speed; lastimpact must print the
        // same text as the record's summary().
        assertTrue(console.contains("[GenesisVehicleCollision] example:a FRONT_BUMPER -> example:b REAR_BUMPER speed=10.00"), console);
        assertEquals(impact.summary(), run(host, "/ivcollision lastimpact").trim());
    }

    @Test
    void sideImpactTurnsTheStruckCarWhichDriftsThenSettles() {
        ExampleHost host = new ExampleHost(dispatcher);
        run(host, "vehicle b 0 64 10|vehicle a -8 64 8.5 90 0.8|tick 6");
        EntityVehicleF_Physics b = host.vehicles.get("b");
        // After the hit the yaw must keep growing over two and then five more ticks, then hold
        // exactly still for five ticks, so the turn dies out instead of stopping at once or
        // spinning on.
        double hit = b.orientation.angles.y;
        assertNotEquals(0.0D, hit);
        run(host, "tick 2");
        double drifting = b.orientation.angles.y;
        assertTrue(Math.abs(drifting) > Math.abs(hit));
        run(host, "tick 5");
        double settled = b.orientation.angles.y;
        assertTrue(Math.abs(settled) > Math.abs(drifting));
        run(host, "tick 5");
        assertEquals(settled, b.orientation.angles.y);
    }

    @Test
    void carDrivenIntoBlocksIsMovedBackAndSlowed() {
        ExampleHost host = new ExampleHost(dispatcher);
        run(host, INTO_WALL + "|tick 16");
        EntityVehicleF_Physics a = host.vehicles.get("a");
        // With no wall, 16 ticks at 0.5 would put a at z 8, short of the blocks at z 10; it must
        // end behind 7.9 and slower than 0.4.
        assertTrue(a.position.z < 7.9, "at " + a.position.z);
        assertTrue(a.motion.z < 0.4);
    }

    @Test
    void carStillCollidingAfterInvalidStackCheckTicksReturnsToItsLastValidPosition() {
        ExampleHost host = new ExampleHost(dispatcher);
        // The z read at tick 15 is taken as the last valid position. One tick short of
        // ANTI_STACKING_INVALID_CHECK_TICKS later the car must still be somewhere else, and on the
        // very next tick it must be back at exactly that z with its 0.5 speed restored.
        run(host, INTO_WALL + "|tick 15");
        EntityVehicleF_Physics a = host.vehicles.get("a");
        double lastValid = a.position.z;
        run(host, "tick " + (AddonConfig.ANTI_STACKING_INVALID_CHECK_TICKS.get() - 1));
        assertNotEquals(lastValid, a.position.z);
        run(host, "tick");
        assertEquals(lastValid, a.position.z);
        assertEquals(0.5D, a.motion.z);

        ExampleHost turned = new ExampleHost(dispatcher);
        // Here b is hit from the side by a and turns toward a column of blocks at x 2.
        // serverDeltaR sums every rotation passed to addToServerDeltas from zero, and b starts
        // unturned, so matching the yaw means the deltas sent also carry the rollback.
        run(turned, "vehicle b 0 64 10|block 2 64 9|block 2 64 10|block 2 64 11|vehicle a -8 64 9.5 90 0.8|tick 10");
        EntityVehicleF_Physics b = turned.vehicles.get("b");
        assertEquals(b.orientation.angles.y, b.serverDeltaR.y, 1.0E-9, "clients keep the heading the server rolled back");
    }

    @Test
    void clickNextToACarKeepsItFromBeingPushedApartUntilTheWindowEnds() {
        ExampleHost protectedHost = new ExampleHost(dispatcher);
        // Clicking beside b at tick 9, just before contact, keeps the cars from being pushed: two
        // ticks later b is still at z 10 and a at 5.5, exactly 11 ticks at 0.5. Clicking at tick 0
        // instead lets the window run out before the cars meet, so they are pushed apart.
        run(protectedHost, REAR_END + "|player 1 64 10|tick 9|click|tick 2");
        assertEquals(10.0D, protectedHost.vehicles.get("b").position.z);
        assertEquals(5.5D, protectedHost.vehicles.get("a").position.z);

        ExampleHost expiredHost = new ExampleHost(dispatcher);
        run(expiredHost, REAR_END + "|player 1 64 10|click|tick 11");
        assertTrue(expiredHost.vehicles.get("b").position.z > 10.0D);
        assertTrue(expiredHost.vehicles.get("a").position.z < 5.5D);
    }

    @Test
    void debugOnSendsParticlesAndOffStopsThem() {
        ExampleHost host = new ExampleHost(dispatcher);
        run(host, "vehicle a 0 64 0|tick 6|/ivcollision debug on|tick 10");
        // Particles are sent only while debug is on; after debug off, ten more ticks must leave
        // the count unchanged.
        int particles = host.level.particlesSent;
        assertTrue(particles > 0);
        run(host, "/ivcollision debug off|tick 10");
        assertEquals(particles, host.level.particlesSent);
    }

    @Test
    void carDrivingAlongsideAParkedCarWithoutOverlapIsNotTouched() {
        ExampleHost host = new ExampleHost(dispatcher);
        ImpactRecord before = VehicleCollisionHandler.lastImpact();
        // Car b at x 2.02 runs alongside a without overlapping, so a must cover exactly 16 × 0.1 =
        // 1.6 in z, neither car may shift sideways, and no new impact may replace the one recorded
        // before.
        run(host, "vehicle a 0 64 0 0 0.1|vehicle b 2.02 64 1|tick 16");
        assertEquals(1.6D, host.vehicles.get("a").position.z, 1.0E-9);
        assertEquals(0.0D, host.vehicles.get("a").position.x);
        assertEquals(2.02D, host.vehicles.get("b").position.x);
        assertEquals(before, VehicleCollisionHandler.lastImpact());
    }

    @Test
    void carsKeptInContactRecordOneImpactPerPairCooldown() {
        ExampleHost host = new ExampleHost(dispatcher);
        // Car a drives into b's side and stays pressed against it. The list starts with whatever
        // impact was recorded before, possibly from another test or null, and gains an entry each
        // time lastImpact() returns a different object.
        run(host, "vehicle b 0 64 10|vehicle a -8 64 11.5 90 0.5");
        List<ImpactRecord> impacts = new ArrayList<>();
        impacts.add(VehicleCollisionHandler.lastImpact());
        for (int tick = 0; tick < 30; tick++) {
            run(host, "tick");
            if (VehicleCollisionHandler.lastImpact() != impacts.get(impacts.size() - 1)) {
                impacts.add(VehicleCollisionHandler.lastImpact());
            }
        }
        assertTrue(impacts.size() >= 3, "impacts: " + impacts.size());
        // Starting at 2 skips the gap to that earlier record. Every later pair of impacts must lie
        // exactly one pair cooldown apart, and the 30 ticks must produce at least two new impacts.
        for (int index = 2; index < impacts.size(); index++) {
            assertEquals((long) AddonConfig.VEHICLE_PAIR_COOLDOWN_TICKS.get(), impacts.get(index).gameTime() - impacts.get(index - 1).gameTime());
        }
    }
}
