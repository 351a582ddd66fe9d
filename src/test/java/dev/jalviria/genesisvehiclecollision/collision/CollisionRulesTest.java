/*
 * Checks the rules the collision code rests on without ticking the world: contactWith on
 * hand-built boxes, and PhysicalCollisionProfileBuilder.build on a car placed by an ExampleHost,
 * with boxes added to it or edited. AddonConfig values are static, so each test that changes one
 * puts it back in a finally block, or later tests would run under the changed setting.
 * OuterHitboxMode.fromConfig's parsing of the mode text is checked on its own.
 */
package dev.jalviria.genesisvehiclecollision.collision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jalviria.genesisvehiclecollision.config.AddonConfig;
import dev.jalviria.genesisvehiclecollision.config.OuterHitboxMode;

import examplehost.ExampleHost;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.jsondefs.JSONAction;
import minecrafttransportsimulator.jsondefs.JSONAnimationDefinition;
import minecrafttransportsimulator.jsondefs.JSONCollisionBox;
import minecrafttransportsimulator.jsondefs.JSONCollisionGroup;

import org.junit.jupiter.api.Test;

/** Rules the collision jobs rest on, checked without ticking. */
class CollisionRulesTest {
    private final PhysicalCollisionProfileBuilder builder = new PhysicalCollisionProfileBuilder();

    /**
     * A box with half width and half depth 1 and half height 0.5, as the contact numbers below
     * bear out; only the center changes from one box to the next.
     */
    private static PhysicalCollisionBox box(double x, double y, double z) {
        return new PhysicalCollisionBox(CollisionZoneType.CHASSIS_CENTER, new Point3D(x, y, z), new Point3D(1.0D, 0.0D, 0.0D),
                new Point3D(0.0D, 0.0D, 1.0D), 1.0D, 0.5D, 1.0D, 80, 1.0D, 1.0D, 1.0D, false, true, true, null);
    }

    private static EntityVehicleF_Physics car() {
        ExampleHost host = new ExampleHost(null);
        host.run("vehicle car 0 64 0");
        return host.vehicles.get("car");
    }

    /**
     * Adds an ENTITY box of the given half width at local (0, 0.75, 0) to both box sets after the
     * setup step has marked it; updateBoxes has to run before building so that the box's global
     * center follows the car.
     */
    private static void addBox(EntityVehicleF_Physics car, double widthRadius, Consumer<BoundingBox> setup) {
        BoundingBox box = new BoundingBox(new Point3D(0.0D, 0.75D, 0.0D), widthRadius, 0.3D, 0.3D);
        box.collisionTypes.add(JSONCollisionGroup.CollisionType.ENTITY);
        setup.accept(box);
        car.collisionBoxes.add(box);
        car.allCollisionBoxes.add(box);
    }

    @Test
    void contactWithFindsOverlapAndNearContactTowardTheOtherBox() {
        // Along x the boxes overlap by 1 + 1 − 1.5 = 0.5, less than in y (0.5 + 0.5 − 0.2 = 0.8)
        // or z (2 − 0.3 = 1.7), so x gives the penetration. The normal points from the first box
        // toward the other: +x here and −x when the boxes are swapped.
        PhysicalCollisionBox.Contact overlap = box(0.0D, 0.0D, 0.0D).contactWith(box(1.5D, 0.2D, 0.3D), 0.1D);
        assertTrue(overlap.overlapping());
        assertEquals(0.5D, overlap.penetration(), 1.0E-9);
        assertEquals(1.0D, overlap.normal().x, 1.0E-9);
        assertEquals(-1.0D, box(1.5D, 0.2D, 0.3D).contactWith(box(0.0D, 0.0D, 0.0D), 0.1D).normal().x, 1.0E-9);

        // The z gap of 2.15 − 2 = 0.15 is reported as a near contact with the normal toward the
        // other box, while an x gap of 2.2 − 2 = 0.2 gives no contact.
        PhysicalCollisionBox.Contact near = box(0.0D, 0.0D, 0.0D).contactWith(box(0.3D, 0.0D, -2.15D), 0.1D);
        assertFalse(near.overlapping());
        assertEquals(0.15D, near.gap(), 1.0E-9);
        assertEquals(-1.0D, near.normal().z, 1.0E-9);

        // Centers one unit apart in y only touch, given half heights of 0.5, and that gives no
        // contact either.
        assertNull(box(0.0D, 0.0D, 0.0D).contactWith(box(0.0D, 1.0D, 0.0D), 0.1D));
        assertNull(box(0.0D, 0.0D, 0.0D).contactWith(box(2.2D, 0.0D, 0.0D), 0.1D));
    }

    @Test
    void profileIgnoresAndCountsInteractionAndOversizedBoxes() {
        EntityVehicleF_Physics car = car();
        // Four boxes are added: one whose variable names a driver seat, one with an action, one
        // animated by a hood variable, and one with half width 9.
        addBox(car, 0.3D, box -> {
            box.definition = new JSONCollisionBox();
            box.definition.variableName = "Seat_Driver";
        });
        addBox(car, 0.3D, box -> {
            box.definition = new JSONCollisionBox();
            box.definition.action = new JSONAction();
        });
        addBox(car, 0.3D, box -> {
            box.groupDef = new JSONCollisionGroup();
            box.groupDef.animations = List.of(new JSONAnimationDefinition());
            box.groupDef.animations.get(0).variable = "hood_open";
        });
        addBox(car, 9.0D, box -> { });
        car.updateBoxes();

        PhysicalCollisionProfile profile = builder.build(car);
        // Six ignored boxes, more than the four added, means some of the host car's own boxes are
        // ignored as well.
        assertEquals(6, profile.ignoredBoxCount());
        assertEquals(5, profile.interactionBoxCount());
        assertEquals(1, profile.actionBoxCount());
        assertEquals(1, profile.doorBoxCount());
        assertEquals(1, profile.partSlotBoxCount());
        // Every zone type must get exactly one box except WHEELS, which gets four.
        Map<CollisionZoneType, Long> zones = new EnumMap<>(CollisionZoneType.class);
        for (CollisionZoneType type : CollisionZoneType.values()) {
            zones.put(type, type == CollisionZoneType.WHEELS ? 4L : 1L);
        }
        assertEquals(zones, profile.boxes().stream().collect(Collectors.groupingBy(PhysicalCollisionBox::zoneType, () -> new EnumMap<>(CollisionZoneType.class), Collectors.counting())));
        // The first box's front face, its center z plus its half depth, must sit at z 2.2.
        assertEquals(2.2D, profile.boxes().get(0).center().z + profile.boxes().get(0).halfDepth(), 1.0E-9);
    }

    @Test
    void profileFallsBackToTheEncompassingBoxOnlyWhenAllowed() {
        EntityVehicleF_Physics car = car();
        // With no collision types on any box, no box qualifies, so the profile falls back to the
        // encompassing box: 11 boxes, and an outer box whose f_82289_ is 63.2.
        car.allCollisionBoxes.forEach(box -> box.collisionTypes.clear());
        PhysicalCollisionProfile fallback = builder.build(car);
        assertEquals(11, fallback.boxes().size());
        assertEquals(63.2D, fallback.virtualOuterBox().f_82289_, 1.0E-9);
        try {
            // With the fallback turned off, the same car has no usable boxes.
            AddonConfig.PROFILE_DEFAULT_MODEL_BOUNDS_FALLBACK.set(false);
            assertFalse(builder.build(car).hasUsableBoxes());
        } finally {
            AddonConfig.PROFILE_DEFAULT_MODEL_BOUNDS_FALLBACK.set(true);
        }
    }

    @Test
    void outerBoxFollowsTheConfiguredMode() {
        EntityVehicleF_Physics car = car();
        // Widens each box that has a definition to half width 0.5. The native encompassing box
        // then gives 2.5 for m_82362_, while the default reduced outer box stays at 2.1.
        car.collisionBoxes.stream().filter(box -> box.definition != null).forEach(door -> door.widthRadius = 0.5D);
        car.updateBoxes();
        try {
            assertEquals(2.1D, builder.build(car).virtualOuterBox().m_82362_(), 1.0E-9);
            AddonConfig.OUTER_USE_NATIVE_ENCOMPASSING_BOX.set(true);
            assertEquals(2.5D, builder.build(car).virtualOuterBox().m_82362_(), 1.0E-9);
            AddonConfig.OUTER_USE_NATIVE_ENCOMPASSING_BOX.set(false);
            // CENTER_ONLY shrinks the outer box to 0.16, and both DISABLED_FOR_PHYSICS and
            // DEBUG_ONLY build no outer box at all.
            AddonConfig.OUTER_HITBOX_MODE.set("CENTER_ONLY");
            assertEquals(0.16D, builder.build(car).virtualOuterBox().m_82362_(), 1.0E-9);
            AddonConfig.OUTER_HITBOX_MODE.set("DISABLED_FOR_PHYSICS");
            assertNull(builder.build(car).virtualOuterBox());
            AddonConfig.OUTER_HITBOX_MODE.set("DEBUG_ONLY");
            assertNull(builder.build(car).virtualOuterBox());
        } finally {
            // Restores VIRTUAL_REDUCED and turns the native flag off again, the settings the first
            // assertion above starts from.
            AddonConfig.OUTER_HITBOX_MODE.set("VIRTUAL_REDUCED");
            AddonConfig.OUTER_USE_NATIVE_ENCOMPASSING_BOX.set(false);
        }
    }

    @Test
    void unknownOuterHitboxModeFallsBackToVirtualReduced() {
        // fromConfig ignores surrounding spaces and case, and turns unknown text and null into
        // VIRTUAL_REDUCED.
        assertEquals(OuterHitboxMode.CENTER_ONLY, OuterHitboxMode.fromConfig(" center_only "));
        assertEquals(OuterHitboxMode.VIRTUAL_REDUCED, OuterHitboxMode.fromConfig("sideways"));
        assertEquals(OuterHitboxMode.VIRTUAL_REDUCED, OuterHitboxMode.fromConfig(null));
    }
}
