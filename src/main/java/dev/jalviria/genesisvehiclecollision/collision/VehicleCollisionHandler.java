/*
 * Runs server-side collision handling for ground vehicles at the end of each level tick. It builds
 * box profiles for eligible vehicles, pushes vehicles out of solid blocks, then finds
 * vehicle-to-vehicle contacts through an 8-block grid. Each contact is resolved with separation,
 * velocity blocking, impulses, yaw, damage and sound. Per-pair cooldowns, decaying residual
 * impacts keyed by vehicle UUID, and a store of last clean states persist across ticks in instance
 * fields. A tick applies residuals, then world resolution, then pair resolution, and finally
 * records clean states or rolls still-colliding vehicles back.
 */
package dev.jalviria.genesisvehiclecollision.collision;

import dev.jalviria.genesisvehiclecollision.config.AddonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Damage;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.jsondefs.JSONVehicle;
import minecrafttransportsimulator.mcinterface.InterfaceManager;
import minecrafttransportsimulator.packets.instances.PacketVehicleServerMovement;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

/**
 * Instance fields carry state between ticks, so cooldowns, residuals and saved states belong to
 * whichever instance receives the tick events, while lastImpact is static and shared by every
 * instance.
 */
public final class VehicleCollisionHandler {
    /**
     * Zero vectors used only as templates; every use passes a copy, so these constants are never
     * mutated by the movement code.
     */
    private static final Point3D ZERO_ROTATION = new Point3D();
    private static final Point3D ZERO_MOTION = new Point3D();
    /**
     * Threshold below which lengths, yaw amounts and corrections are treated as zero throughout
     * the handler.
     */
    private static final double EPSILON = 0.0001D;
    /**
     * Edge length in blocks of the square broad-phase cells on the X/Z plane; for example x = -0.5
     * falls in cell -1 and x = 15.9 in cell 1.
     */
    private static final double GRID_SIZE = 8.0D;

    /**
     * Debug particle styles per zone group; the contact and normal markers below use larger
     * particles (1.15 and 1.00 against 0.85) so they stand out from box outlines.
     */
    private static final DustParticleOptions DEBUG_FRONT = new DustParticleOptions(new Vector3f(0.95F, 0.10F, 0.10F), 0.85F);
    private static final DustParticleOptions DEBUG_REAR = new DustParticleOptions(new Vector3f(0.10F, 0.35F, 1.00F), 0.85F);
    private static final DustParticleOptions DEBUG_SIDE = new DustParticleOptions(new Vector3f(0.10F, 1.00F, 0.10F), 0.85F);
    private static final DustParticleOptions DEBUG_BODY = new DustParticleOptions(new Vector3f(1.00F, 0.85F, 0.10F), 0.85F);
    private static final DustParticleOptions DEBUG_CONTACT = new DustParticleOptions(new Vector3f(1.00F, 0.25F, 0.90F), 1.15F);
    private static final DustParticleOptions DEBUG_NORMAL = new DustParticleOptions(new Vector3f(0.10F, 0.90F, 1.00F), 1.00F);

    private final PhysicalCollisionProfileBuilder profileBuilder = new PhysicalCollisionProfileBuilder();
    private final VehicleCollisionStateStore stateStore = new VehicleCollisionStateStore();
    /**
     * Earliest game time at which a vehicle pair may take another hard impact; entries at or
     * before the current time are dropped by the periodic prune.
     */
    private final Map<CollisionKey, Long> cooldowns = new HashMap<>();
    /**
     * Decaying follow-up force and yaw per vehicle; a second hit before the first runs out is
     * merged into the existing entry rather than replacing it.
     */
    private final Map<UUID, ResidualImpact> residualImpacts = new HashMap<>();

    /**
     * Most recent hard impact from any handler, written on the server tick and read through
     * lastImpact(); volatile so readers on other threads see the newest reference.
     */
    private static volatile ImpactRecord lastImpact;

    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase on server levels is handled, so all corrections run once per tick and
        // only where the server owns vehicle state.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }

        WrapperWorld wrapper = WrapperWorld.getWrapperFor(level);
        List<PhysicalCollisionProfile> profiles = collectProfiles(wrapper);
        // With no eligible vehicles the rest is skipped, including the periodic pruning below.
        if (profiles.isEmpty()) {
            return;
        }

        long gameTime = level.m_46467_();
        // Each eligible vehicle is marked as seen at this time before any pruning in the same
        // tick.
        for (PhysicalCollisionProfile profile : profiles) {
            stateStore.stateFor(profile.vehicle()).markSeen(gameTime);
        }

        // Box outlines are spawned only on every 10th tick (times 0, 10, 20 and so on), which is
        // twice per second at 20 ticks per second.
        if (AddonConfig.debugEnabled() && AddonConfig.DEBUG_SHOW_PHYSICAL_BOXES.get() && gameTime % 10L == 0L) {
            drawDebugProfiles(level, profiles);
        }

        // Every 200 ticks, cooldowns whose end time has passed and expired residuals are removed,
        // so the maps do not keep entries for pairs or vehicles that no longer collide.
        if (gameTime % 200L == 0L) {
            cooldowns.entrySet().removeIf(entry -> entry.getValue() <= gameTime);
            residualImpacts.entrySet().removeIf(entry -> entry.getValue().isExpired());
            stateStore.prune(gameTime);
        }

        // Residuals from earlier hits are applied before this tick's resolution, so the collision
        // passes below see the vehicles after that push.
        applyResidualImpacts(profiles);

        // Collects vehicles corrected this tick; they count as colliding in the final pass even if
        // the correction already cleared the overlap.
        Set<UUID> invalidThisTick = new HashSet<>();

        if (AddonConfig.WORLD_ENABLED.get()) {
            for (PhysicalCollisionProfile profile : profiles) {
                if (resolveWorldCollision(level, profile)) {
                    invalidThisTick.add(profile.vehicle().uniqueUUID);
                }
            }
        }

        // Pair resolution needs at least two profiles to form a pair.
        if (AddonConfig.VEHICLE_COLLISION_ENABLED.get() && profiles.size() > 1) {
            resolveVehiclePairs(level, profiles, gameTime, invalidThisTick);
        }

        // Remember clean states; vehicles still colliding may be rolled back to their last clean state.
        for (PhysicalCollisionProfile profile : profiles) {
            VehicleCollisionStateStore.State state = stateStore.stateFor(profile.vehicle());
            if (invalidThisTick.contains(profile.vehicle().uniqueUUID) || collidesWithWorld(level, profile)) {
                // The state decides whether this invalid tick should trigger a rollback;
                // restoreLastValid is reached only when it says so.
                if (state.markInvalidAndShouldRestore()) {
                    restoreLastValid(profile.vehicle(), state);
                }
            } else {
                // A clean tick is handed to markValid with the vehicle and time; the lastValid
                // values later read by restoreLastValid and resolveWorldCollision come from this
                // state.
                state.markValid(profile.vehicle(), gameTime);
            }
        }
    }

    /**
     * Returns the most recent hard impact recorded by any handler, or null before the first one.
     */
    public static ImpactRecord lastImpact() {
        return lastImpact;
    }

    /**
     * Skips invalid vehicles, vehicles whose ticksExisted is 5 or less, and aircraft, then drops
     * profiles without usable boxes so later passes only see vehicles with collision geometry.
     */
    private List<PhysicalCollisionProfile> collectProfiles(WrapperWorld wrapper) {
        List<PhysicalCollisionProfile> profiles = new ArrayList<>();
        for (EntityVehicleF_Physics vehicle : wrapper.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            if (!vehicle.isValid || vehicle.ticksExisted <= 5 || vehicle.definition.motorized.isAircraft) {
                continue;
            }

            PhysicalCollisionProfile profile = profileBuilder.build(vehicle);
            if (profile.hasUsableBoxes()) {
                profiles.add(profile);
            }
        }
        return profiles;
    }

    /**
     * Pairs each profile with every lower-index profile already registered in a cell it covers; a
     * pair sharing several cells is offered once per cell and the checked set cuts that to one
     * resolvePair call per tick.
     */
    private void resolveVehiclePairs(ServerLevel level, List<PhysicalCollisionProfile> profiles, long gameTime, Set<UUID> invalidThisTick) {
        // Broad phase: bucket vehicles into horizontal grid cells and only test pairs sharing a cell.
        Map<CellKey, List<Integer>> grid = new HashMap<>();
        Set<CollisionKey> checked = new HashSet<>();

        for (int index = 0; index < profiles.size(); index++) {
            // Bounds are inflated by contact skin plus maximum sweep, so pairs that could only
            // meet through the skin or the swept test still land in a shared cell.
            AABB bounds = profiles.get(index).bounds(AddonConfig.VEHICLE_CONTACT_SKIN.get() + AddonConfig.SWEPT_MAX_DISTANCE.get());
            // Profiles without bounds take no part in pair checks this tick.
            if (bounds == null) {
                continue;
            }

            // The inflated box is mapped to the range of cells it covers on X and Z; its vertical
            // extent plays no part in the broad phase.
            int minX = cell(bounds.f_82288_);
            int maxX = cell(bounds.f_82291_);
            int minZ = cell(bounds.f_82290_);
            int maxZ = cell(bounds.f_82293_);

            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    CellKey key = new CellKey(x, z);
                    List<Integer> occupants = grid.computeIfAbsent(key, ignored -> new ArrayList<>());
                    // The current index is added to the cell only after this loop, so it is paired
                    // only with earlier occupants and first is always the lower list index.
                    for (int otherIndex : occupants) {
                        PhysicalCollisionProfile first = profiles.get(otherIndex);
                        PhysicalCollisionProfile second = profiles.get(index);
                        CollisionKey pairKey = CollisionKey.of(first.vehicle().uniqueUUID, second.vehicle().uniqueUUID);
                        if (checked.add(pairKey)) {
                            resolvePair(level, gameTime, first, second, pairKey, invalidThisTick);
                        }
                    }
                    occupants.add(index);
                }
            }
        }
    }

    /**
     * Finds a contact and applies the soft response (separation and velocity blocking) to every
     * accepted one; impulses, yaw, damage, sound and the impact record follow only for fast or
     * overlapping contacts whose pair cooldown has elapsed.
     */
    private void resolvePair(ServerLevel level, long gameTime, PhysicalCollisionProfile first, PhysicalCollisionProfile second, CollisionKey pairKey, Set<UUID> invalidThisTick) {
        // Direct box contact within the skin is preferred; the swept test runs only when no such
        // contact exists.
        PairContact contact = findBestContact(first, second, AddonConfig.VEHICLE_CONTACT_SKIN.get(), true);
        if (contact == null && AddonConfig.SWEPT_ENABLED.get()) {
            contact = findSweptContact(first, second);
        }

        if (contact == null) {
            return;
        }

        // Debug markers are drawn for every contact found, including ones the near-contact filter
        // then rejects.
        drawDebugContact(level, contact);

        // Motion is per tick; scale to blocks per second.
        Point3D relativeMotion = first.vehicle().motion.copy().subtract(second.vehicle().motion);
        // Positive means first is closing on second along the normal; for example motions of 0.5
        // and 0.2 along it give (0.5 - 0.2) * 20 = 6 blocks per second.
        double closingSpeed = relativeMotion.dotProduct(contact.normal, false) * 20.0D;
        // Overlapping contacts always proceed; near and swept contacts must pass the side filter.
        if (!contact.overlapping && !shouldApplyNearContact(contact, closingSpeed)) {
            return;
        }

        // Protection on either vehicle only suppresses positional separation; velocity blocking
        // and the impact steps still apply.
        boolean interactionProtected = InteractionProtectionTracker.isProtected(first.vehicle())
                || InteractionProtectionTracker.isProtected(second.vehicle());

        resolveOverlap(first, second, contact, interactionProtected);
        blockClosingVelocity(first.vehicle(), second.vehicle(), contact.normal);
        // Both vehicles are marked, so neither has its clean state updated this tick.
        invalidThisTick.add(first.vehicle().uniqueUUID);
        invalidThisTick.add(second.vehicle().uniqueUUID);

        // Non-overlapping contacts at or below the minimum closing speed stop after the soft
        // response; overlapping ones continue even while separating.
        if (closingSpeed <= AddonConfig.SIDE_MINIMUM_CLOSING_SPEED.get() && !contact.overlapping) {
            return;
        }

        // A pair with no cooldown entry defaults to time 0, so its first hard impact is always
        // allowed.
        boolean hardImpactAllowed = cooldowns.getOrDefault(pairKey, 0L) <= gameTime;
        if (!hardImpactAllowed) {
            return;
        }

        // Negative closing speed is clamped to zero for every impact step, so separating overlaps
        // get no bounce, damage or sound.
        applyImpactImpulse(first, second, contact, Math.max(0.0D, closingSpeed));
        applyDirectionalEffects(first, second, contact, Math.max(0.0D, closingSpeed));
        applyDamage(first, second, contact, Math.max(0.0D, closingSpeed));
        playImpactSound(level, contact, Math.max(0.0D, closingSpeed));

        ImpactRecord impact = new ImpactRecord(
                first.modelKey(),
                second.modelKey(),
                contact.firstBox.zoneType(),
                contact.secondBox.zoneType(),
                Math.max(0.0D, closingSpeed),
                contact.point.copy(),
                contact.normal.copy(),
                gameTime
        );
        // The same record object is stored globally and on both vehicles' states.
        lastImpact = impact;
        stateStore.stateFor(first.vehicle()).setLastImpact(impact);
        stateStore.stateFor(second.vehicle()).setLastImpact(impact);

        // The summary is sent as a text component with the addon prefix whenever collision logging
        // or debug mode is on.
        if (AddonConfig.DEBUG_LOG_COLLISIONS.get() || AddonConfig.debugEnabled()) {
            level.m_7654_().m_213846_(Component.m_237113_("[GenesisVehicleCollision] " + impact.summary()));
        }

        // The cooldown starts only after a hard impact; at time 1000 with 10 cooldown ticks the
        // pair's next hard impact can happen at 1010.
        cooldowns.put(pairKey, gameTime + AddonConfig.VEHICLE_PAIR_COOLDOWN_TICKS.get());
    }

    /**
     * Decides whether a non-overlapping contact gets any response; with the side filter off every
     * contact passes. Checks run in order: gaps beyond the skin, side swipes without overlap, too
     * little closing speed, then side contacts slower than the parallel-pass tolerance. Swept
     * contacts carry a gap of 0.
     */
    private static boolean shouldApplyNearContact(PairContact contact, double closingSpeed) {
        if (!AddonConfig.SIDE_FILTER_ENABLED.get()) {
            return true;
        }

        boolean sideContact = isSideZone(contact.firstBox.zoneType()) || isSideZone(contact.secondBox.zoneType());
        if (AddonConfig.SIDE_IGNORE_NEAR_MISSES.get() && contact.gap > AddonConfig.VEHICLE_CONTACT_SKIN.get()) {
            return false;
        }

        if (sideContact && AddonConfig.SIDE_SWIPE_REQUIRES_OVERLAP.get() && !contact.overlapping) {
            return false;
        }

        if (AddonConfig.SIDE_REQUIRE_CLOSING_VELOCITY.get() && closingSpeed < AddonConfig.SIDE_MINIMUM_CLOSING_SPEED.get()) {
            return false;
        }

        // Non-side contacts pass here at any speed; side contacts need the tolerance, so tolerance
        // 1.5 rejects a side graze closing at 1.0 blocks per second.
        return closingSpeed >= AddonConfig.SIDE_PARALLEL_PASS_TOLERANCE.get() || !sideContact;
    }

    /**
     * Tests every movement-blocking box of first against every one of second and keeps the best by
     * isBetterContact; allowNear false passes a zero skin. Returns null when no box pair touches.
     */
    private PairContact findBestContact(PhysicalCollisionProfile first, PhysicalCollisionProfile second, double skin, boolean allowNear) {
        PairContact best = null;

        for (PhysicalCollisionBox firstBox : first.boxes()) {
            if (!firstBox.blocksMovement()) {
                continue;
            }
            for (PhysicalCollisionBox secondBox : second.boxes()) {
                if (!secondBox.blocksMovement()) {
                    continue;
                }
                PhysicalCollisionBox.Contact contact = firstBox.contactWith(secondBox, allowNear ? skin : 0.0D);
                if (contact == null) {
                    continue;
                }
                PairContact pairContact = new PairContact(first, second, firstBox, secondBox, contact.normal(), contact.point(), contact.penetration(), contact.gap(), contact.overlapping(), false);
                if (isBetterContact(pairContact, best)) {
                    best = pairContact;
                }
            }
        }
        return best;
    }

    /**
     * Catches vehicles that could pass through each other within one tick: each box is stretched
     * along its vehicle's movement and inflated, and the first intersecting pair yields a
     * synthetic contact with zero penetration and gap.
     */
    private PairContact findSweptContact(PhysicalCollisionProfile first, PhysicalCollisionProfile second) {
        Point3D firstDelta = tickDelta(first.vehicle());
        Point3D secondDelta = tickDelta(second.vehicle());
        double firstLength = firstDelta.length();
        double secondLength = secondDelta.length();
        // When both vehicles are effectively still nothing can tunnel, so no boxes are tested.
        if (firstLength < EPSILON && secondLength < EPSILON) {
            return null;
        }

        double maxSweep = AddonConfig.SWEPT_MAX_DISTANCE.get();
        // A per-tick movement longer than the maximum sweep is rescaled in place to that length,
        // so a 3-block move with maximum 1.5 becomes 1.5 blocks in the same direction.
        if (firstLength > maxSweep) {
            firstDelta.normalize().scale(maxSweep);
        }
        if (secondLength > maxSweep) {
            secondDelta.normalize().scale(maxSweep);
        }

        // Skin plus relative movement times SWEPT_SCALE, capped at the maximum sweep; skin 0.1,
        // relative move 2.0, scale 0.5 and maximum 1.5 give 0.1 + min(1.5, 1.0) = 1.1.
        double inflate = AddonConfig.VEHICLE_CONTACT_SKIN.get() + Math.min(maxSweep, firstDelta.copy().subtract(secondDelta).length() * AddonConfig.SWEPT_SCALE.get());
        for (PhysicalCollisionBox firstBox : first.boxes()) {
            if (!firstBox.blocksMovement()) {
                continue;
            }
            AABB firstSwept = firstBox.sweptAabb(firstDelta, inflate);
            for (PhysicalCollisionBox secondBox : second.boxes()) {
                if (!secondBox.blocksMovement()) {
                    continue;
                }
                if (!firstSwept.m_82381_(secondBox.sweptAabb(secondDelta, inflate))) {
                    continue;
                }

                Point3D relativeDelta = firstDelta.copy().subtract(secondDelta);
                // The normal is kept horizontal; box pairs whose relative movement is purely
                // vertical are skipped.
                relativeDelta.y = 0.0D;
                if (relativeDelta.length() < EPSILON) {
                    continue;
                }

                // The normal is the relative movement direction, so the separation in
                // resolveOverlap pushes first back against its motion relative to second.
                Point3D normal = relativeDelta.normalize();
                // Contact point is the midpoint between the two box centres.
                Point3D point = firstBox.center().copy().add(secondBox.center()).scale(0.5D);
                // The first intersecting box pair is returned at once; swept contacts are not
                // ranked against each other.
                return new PairContact(first, second, firstBox, secondBox, normal, point, 0.0D, 0.0D, false, true);
            }
        }

        return null;
    }

    /**
     * Ranks contacts: overlapping beats non-overlapping, non-swept beats swept, then deeper
     * penetration among overlaps, or higher summed box priority then smaller gap among near
     * contacts. Ties keep the earlier contact, since only a strictly better one replaces it.
     */
    private static boolean isBetterContact(PairContact contact, PairContact best) {
        if (best == null) {
            return true;
        }
        if (contact.overlapping != best.overlapping) {
            return contact.overlapping;
        }
        if (contact.swept != best.swept) {
            return !contact.swept;
        }
        if (contact.overlapping) {
            return contact.penetration > best.penetration;
        }
        int priority = contact.firstBox.priority() + contact.secondBox.priority();
        int bestPriority = best.firstBox.priority() + best.secondBox.priority();
        if (priority != bestPriority) {
            return priority > bestPriority;
        }
        return contact.gap < best.gap;
    }

    /**
     * Splits the separation inversely to mass; masses 1000 and 3000 give first 0.75 and second
     * 0.25 of the correction, first moving against the normal and second along it.
     */
    private void resolveOverlap(PhysicalCollisionProfile first, PhysicalCollisionProfile second, PairContact contact, boolean interactionProtected) {
        if (!AddonConfig.VEHICLE_PREVENT_OVERLAP.get() || interactionProtected) {
            return;
        }

        // The lighter vehicle takes the larger share of the separation.
        double firstMass = mass(first.vehicle());
        double secondMass = mass(second.vehicle());
        double totalMass = firstMass + secondMass;
        double firstShare = secondMass / totalMass;
        double secondShare = firstMass / totalMass;
        // Swept contacts have no measured penetration, so they use the fixed anti-tunnel
        // correction; real overlaps push out the penetration plus the minimum separation.
        double desired = contact.swept
                ? AddonConfig.SWEPT_MAX_ANTI_TUNNEL_CORRECTION.get()
                : contact.penetration + AddonConfig.VEHICLE_MINIMUM_SEPARATION.get();
        // Capped by the world horizontal limit; penetration 0.4 plus separation 0.05 with limit
        // 0.3 moves the pair 0.3 in total.
        double correction = Math.min(AddonConfig.WORLD_MAX_HORIZONTAL_CORRECTION.get(), desired);
        if (correction <= EPSILON) {
            return;
        }

        // Correction is purely horizontal; a vertical normal falls back to the +X axis inside
        // horizontal().
        Point3D normal = horizontal(contact.normal);
        Point3D correctionVector = normal.copy().scale(correction);
        moveAndSync(first.vehicle(), correctionVector.copy().scale(-firstShare));
        moveAndSync(second.vehicle(), correctionVector.copy().scale(secondShare));
    }

    /**
     * Removes the approaching part of the horizontal relative velocity, shared inversely to mass,
     * and leaves separating pairs alone. Equal masses closing at 0.4 per tick each change by 0.2
     * along the normal, leaving zero closing velocity.
     */
    private static void blockClosingVelocity(EntityVehicleF_Physics first, EntityVehicleF_Physics second, Point3D normal) {
        Point3D horizontalNormal = horizontal(normal);
        double closingVelocity = first.motion.copy().subtract(second.motion).dotProduct(horizontalNormal, false);
        if (closingVelocity <= EPSILON) {
            return;
        }

        double firstMass = mass(first);
        double secondMass = mass(second);
        double totalMass = firstMass + secondMass;
        double firstShare = secondMass / totalMass;
        double secondShare = firstMass / totalMass;
        first.motion.addScaled(horizontalNormal, -closingVelocity * firstShare);
        second.motion.addScaled(horizontalNormal, closingVelocity * secondShare);
    }

    /**
     * Applies the rear-end rule first, then, if soft bounce is on, a bounce along the normal split
     * inversely to mass. The impulse is per-tick closing speed times the mean box impulse
     * multiplier, capped; 10 blocks per second with multipliers 1.0 and 0.6 gives 0.5 * 0.8 = 0.4
     * before the cap.
     */
    private void applyImpactImpulse(PhysicalCollisionProfile first, PhysicalCollisionProfile second, PairContact contact, double closingSpeed) {
        applyRearImpactRule(first, second, contact, closingSpeed);
        if (!AddonConfig.VEHICLE_ALLOW_SOFT_BOUNCE.get()) {
            return;
        }

        double firstMass = mass(first.vehicle());
        double secondMass = mass(second.vehicle());
        double totalMass = firstMass + secondMass;
        double firstShare = secondMass / totalMass;
        double secondShare = firstMass / totalMass;
        double impulse = Math.min(
                AddonConfig.VEHICLE_MAX_BOUNCE_IMPULSE.get(),
                (closingSpeed / 20.0D) * (contact.firstBox.impulseMultiplier() + contact.secondBox.impulseMultiplier()) / 2.0D
        );
        Point3D impulseVector = horizontal(contact.normal).scale(impulse);
        first.vehicle().motion.addScaled(impulseVector, -firstShare);
        second.vehicle().motion.addScaled(impulseVector, secondShare);
        preventAirLaunch(first.vehicle());
        preventAirLaunch(second.vehicle());
    }

    /**
     * Only front-bumper-to-rear-bumper contacts act: the striker keeps VEHICLE_REAR_SPEED_LOSS of
     * its horizontal speed and the struck vehicle is pushed along its own forward vector. With
     * push force 0.5 at 10 blocks per second the push is min(0.5, 0.5 * 0.5) = 0.25.
     */
    private static void applyRearImpactRule(PhysicalCollisionProfile first, PhysicalCollisionProfile second, PairContact contact, double closingSpeed) {
        if (contact.firstBox.zoneType() == CollisionZoneType.FRONT_BUMPER && contact.secondBox.zoneType() == CollisionZoneType.REAR_BUMPER) {
            first.vehicle().motion.x *= AddonConfig.VEHICLE_REAR_SPEED_LOSS.get();
            first.vehicle().motion.z *= AddonConfig.VEHICLE_REAR_SPEED_LOSS.get();
            Point3D forward = PhysicalCollisionProfileBuilder.forwardVector(second.vehicle());
            second.vehicle().motion.addScaled(forward, Math.min(AddonConfig.VEHICLE_FRONT_PUSH_FORCE.get(), (closingSpeed / 20.0D) * AddonConfig.VEHICLE_FRONT_PUSH_FORCE.get()));
            return;
        }

        if (contact.secondBox.zoneType() == CollisionZoneType.FRONT_BUMPER && contact.firstBox.zoneType() == CollisionZoneType.REAR_BUMPER) {
            second.vehicle().motion.x *= AddonConfig.VEHICLE_REAR_SPEED_LOSS.get();
            second.vehicle().motion.z *= AddonConfig.VEHICLE_REAR_SPEED_LOSS.get();
            Point3D forward = PhysicalCollisionProfileBuilder.forwardVector(first.vehicle());
            first.vehicle().motion.addScaled(forward, Math.min(AddonConfig.VEHICLE_FRONT_PUSH_FORCE.get(), (closingSpeed / 20.0D) * AddonConfig.VEHICLE_FRONT_PUSH_FORCE.get()));
        }
    }

    /**
     * Each vehicle is pushed the way the contact drives it: first against the normal and second
     * along it, matching the separation directions.
     */
    private void applyDirectionalEffects(PhysicalCollisionProfile first, PhysicalCollisionProfile second, PairContact contact, double impactSpeed) {
        if (!AddonConfig.DIRECTIONAL_ENABLED.get() || impactSpeed <= EPSILON) {
            return;
        }

        applyDirectionalEffect(first.vehicle(), contact.firstBox, contact.normal.copy().invert(), contact.point, impactSpeed);
        applyDirectionalEffect(second.vehicle(), contact.secondBox, contact.normal.copy(), contact.point, impactSpeed);
    }

    /**
     * Splits the push into the vehicle's forward and right axes and scales it by per-tick impact
     * speed, capped at the max bounce impulse. Side boxes get a lateral push; yaw and a residual
     * follow only for yaw-enabled side or rear-bumper boxes with the matching switch on.
     */
    private void applyDirectionalEffect(EntityVehicleF_Physics vehicle, PhysicalCollisionBox box, Point3D pushDirection, Point3D contactPoint, double impactSpeed) {
        Point3D forward = PhysicalCollisionProfileBuilder.forwardVector(vehicle);
        Point3D right = PhysicalCollisionProfileBuilder.rightVector(forward);
        double forwardPressure = pushDirection.dotProduct(forward, false);
        double lateralPressure = pushDirection.dotProduct(right, false);
        double impact = Math.min(AddonConfig.VEHICLE_MAX_BOUNCE_IMPULSE.get(), impactSpeed / 20.0D);

        Point3D force = new Point3D();
        if (isSideZone(box.zoneType())) {
            force.addScaled(right, lateralPressure * impact * AddonConfig.DIRECTIONAL_LATERAL_IMPULSE_SCALE.get());
        }
        // Only forward pressure above 0.25 adds force, so pushes from behind or mostly from the
        // side give no forward shove.
        if (forwardPressure > 0.25D) {
            force.addScaled(forward, forwardPressure * impact * AddonConfig.DIRECTIONAL_FORWARD_IMPULSE_SCALE.get());
        }
        if (!force.isZero()) {
            vehicle.motion.add(force);
        }

        if (box.yawEnabled() && ((isSideZone(box.zoneType()) && AddonConfig.DIRECTIONAL_SIDE_YAW_ENABLED.get())
                || (box.zoneType() == CollisionZoneType.REAR_BUMPER && AddonConfig.DIRECTIONAL_REAR_QUARTER_YAW_ENABLED.get()))) {
            // Yaw torque from the contact offset relative to the vehicle's own axes.
            Point3D localContact = contactPoint.copy().subtract(vehicle.position);
            double hitForward = localContact.dotProduct(forward, false);
            double hitSide = localContact.dotProduct(right, false);
            // Two-dimensional cross product of hit offset and push in vehicle axes; a hit 2 blocks
            // ahead of centre with full lateral pressure gives 2 * 1 - 0 = 2.
            double yawTorque = hitForward * lateralPressure - hitSide * forwardPressure;
            // Hits behind the vehicle's position are scaled by the rear bias; hits ahead keep a
            // factor of 1.
            double rearBias = hitForward < 0.0D ? AddonConfig.DIRECTIONAL_PIT_REAR_BIAS.get() : 1.0D;
            // Clamped both ways to the per-hit limit; torque 2 at 10 blocks per second with scale
            // 0.5 gives 10, clamped to 8 with limit 8.
            double yawDegrees = clamp(
                    yawTorque * impactSpeed * AddonConfig.DIRECTIONAL_YAW_IMPULSE_SCALE.get() * rearBias,
                    -AddonConfig.DIRECTIONAL_MAX_YAW_PER_HIT.get(),
                    AddonConfig.DIRECTIONAL_MAX_YAW_PER_HIT.get()
            );
            applyYawAndSync(vehicle, yawDegrees);
            // Forty percent of this hit's force and yaw is queued to continue over later ticks;
            // hits that never reach the yaw branch queue nothing.
            queueResidualImpact(vehicle, force.copy().scale(0.40D), yawDegrees * 0.40D);
        }

        preventAirLaunch(vehicle);
    }

    /**
     * Queues nothing when residual ticks are disabled or both parts are negligible; a vehicle that
     * already has a residual gets the new one summed into it.
     */
    private void queueResidualImpact(EntityVehicleF_Physics vehicle, Point3D force, double yawDegrees) {
        int ticks = AddonConfig.DIRECTIONAL_MAX_RESIDUAL_TICKS.get();
        if (ticks <= 0 || (force.length() < EPSILON && Math.abs(yawDegrees) < EPSILON)) {
            return;
        }
        residualImpacts.merge(
                vehicle.uniqueUUID,
                new ResidualImpact(force, yawDegrees, ticks),
                ResidualImpact::merge
        );
    }

    /**
     * Applies each live residual once per tick and then decays it; expired ones are removed here,
     * while vehicles missing from this tick's profiles keep theirs until the periodic prune.
     */
    private void applyResidualImpacts(List<PhysicalCollisionProfile> profiles) {
        for (PhysicalCollisionProfile profile : profiles) {
            ResidualImpact residual = residualImpacts.get(profile.vehicle().uniqueUUID);
            if (residual == null) {
                continue;
            }
            if (residual.isExpired()) {
                residualImpacts.remove(profile.vehicle().uniqueUUID);
                continue;
            }
            profile.vehicle().motion.add(residual.force);
            applyYawAndSync(profile.vehicle(), residual.yawDegrees);
            preventAirLaunch(profile.vehicle());
            residual.tick();
        }
    }

    /**
     * Damage grows linearly above the start speed and is capped per hit; start 5, scale 2 and
     * speed 12 give (12 - 5) * 2 = 14 before the cap, and each side multiplies it by its zone
     * multiplier when zone damage is on.
     */
    private static void applyDamage(PhysicalCollisionProfile first, PhysicalCollisionProfile second, PairContact contact, double impactSpeed) {
        if (!AddonConfig.DAMAGE_ENABLED.get() || !AddonConfig.DAMAGE_VEHICLE_PARTS.get() || impactSpeed < AddonConfig.DAMAGE_START_SPEED.get()) {
            return;
        }

        double firstMultiplier = AddonConfig.DAMAGE_BY_ZONE.get() ? contact.firstBox.damageMultiplier() : 1.0D;
        double secondMultiplier = AddonConfig.DAMAGE_BY_ZONE.get() ? contact.secondBox.damageMultiplier() : 1.0D;
        double baseDamage = Math.min(
                AddonConfig.DAMAGE_MAX_PER_HIT.get(),
                (impactSpeed - AddonConfig.DAMAGE_START_SPEED.get()) * AddonConfig.DAMAGE_SCALE.get()
        );
        // Base damage is zero at exactly the start speed, so a hit at that speed does nothing.
        if (baseDamage <= 0.0D) {
            return;
        }

        // Each vehicle is damaged through its own source box with the other vehicle passed as the
        // damage's entity; boxes with damage disabled or no source box take none.
        if (contact.firstBox.canDamage() && contact.firstBox.sourceBox() != null) {
            first.vehicle().attack(new Damage(baseDamage * firstMultiplier, contact.firstBox.sourceBox(), second.vehicle(), null, null));
        }
        if (contact.secondBox.canDamage() && contact.secondBox.sourceBox() != null) {
            second.vehicle().attack(new Damage(baseDamage * secondMultiplier, contact.secondBox.sourceBox(), first.vehicle(), null, null));
        }
    }

    /**
     * Backs a vehicle that intersects solid blocks out along its horizontal travel direction and
     * cuts its horizontal speed; returns true only when it moved the vehicle, and protected
     * vehicles are never moved.
     */
    private boolean resolveWorldCollision(ServerLevel level, PhysicalCollisionProfile profile) {
        if (!AddonConfig.WORLD_COLLIDE_SOLID_BLOCKS.get() || InteractionProtectionTracker.isProtected(profile.vehicle())) {
            return false;
        }
        if (!collidesWithWorld(level, profile)) {
            return false;
        }

        // Pick a horizontal travel direction to back out along, falling back step by step.
        Point3D travel = tickDelta(profile.vehicle());
        travel.y = 0.0D;
        // Fallback order is movement since the last tick, then current motion, then the offset
        // from the last clean position, then the forward vector.
        if (travel.length() < EPSILON) {
            travel = profile.vehicle().motion.copy();
            travel.y = 0.0D;
        }
        if (travel.length() < EPSILON) {
            VehicleCollisionStateStore.State state = stateStore.stateFor(profile.vehicle());
            Point3D valid = state.lastValidPosition();
            if (valid != null) {
                travel = profile.vehicle().position.copy().subtract(valid);
                travel.y = 0.0D;
            }
        }
        if (travel.length() < EPSILON) {
            travel = PhysicalCollisionProfileBuilder.forwardVector(profile.vehicle());
        }

        // Travel length plus the penetration correction, never below that correction and never
        // above the horizontal limit; travel 0.4, correction 0.1 and limit 0.3 give 0.3.
        double correction = Math.min(
                AddonConfig.WORLD_MAX_HORIZONTAL_CORRECTION.get(),
                Math.max(
                        AddonConfig.WORLD_BLOCK_PENETRATION_CORRECTION.get(),
                        travel.length() + AddonConfig.WORLD_BLOCK_PENETRATION_CORRECTION.get()
                )
        );
        Point3D move = travel.normalize().scale(-correction);
        move.y = 0.0D;
        moveAndSync(profile.vehicle(), move);
        // With sliding off, horizontal motion is zeroed; with it on, it is scaled by the slide
        // friction.
        profile.vehicle().motion.x *= AddonConfig.WORLD_ALLOW_SLIDING.get() ? AddonConfig.WORLD_SLIDE_FRICTION.get() : 0.0D;
        profile.vehicle().motion.z *= AddonConfig.WORLD_ALLOW_SLIDING.get() ? AddonConfig.WORLD_SLIDE_FRICTION.get() : 0.0D;
        preventAirLaunch(profile.vehicle());
        return true;
    }

    /**
     * Converts each movement-blocking box with toAabb(0.01) and returns true at the first one for
     * which the level check returns false.
     */
    private static boolean collidesWithWorld(ServerLevel level, PhysicalCollisionProfile profile) {
        for (PhysicalCollisionBox box : profile.boxes()) {
            if (!box.blocksMovement()) {
                continue;
            }
            if (!level.m_45772_(box.toAabb(0.01D))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rolls the vehicle back to its stored clean position, motion and angles and sends the
     * differences as server deltas and a movement packet; does nothing when the option is off or
     * any stored value is missing.
     */
    private void restoreLastValid(EntityVehicleF_Physics vehicle, VehicleCollisionStateStore.State state) {
        if (!AddonConfig.ANTI_STACKING_REMEMBER_LAST_VALID.get()) {
            return;
        }

        Point3D position = state.lastValidPosition();
        Point3D motion = state.lastValidMotion();
        Point3D angles = state.lastValidAngles();
        if (position == null || motion == null || angles == null) {
            return;
        }

        // Differences are computed before the vehicle is overwritten, because afterwards both
        // sides would be equal.
        Point3D delta = position.copy().subtract(vehicle.position);
        Point3D rotationDelta = angles.copy().subtract(vehicle.orientation.angles);
        vehicle.position.set(position);
        vehicle.motion.set(motion);
        vehicle.orientation.angles.set(angles);
        vehicle.orientation.updateToAngles();
        vehicle.addToServerDeltas(delta.copy(), rotationDelta.copy(), 0.0D);
        InterfaceManager.packetInterface.sendToAllClients(new PacketVehicleServerMovement(vehicle, delta.copy(), rotationDelta.copy(), 0.0D));
    }

    /**
     * Skips zero moves, clamps the vertical part between the max downward correction and the max
     * upward push (limits 0.2 and 0.1 turn y = 0.5 into 0.1), then moves and syncs. The delta is
     * changed in place, so callers pass copies or fresh vectors.
     */
    private static void moveAndSync(EntityVehicleF_Physics vehicle, Point3D delta) {
        if (delta.isZero()) {
            return;
        }

        delta.y = clamp(delta.y, -AddonConfig.ANTI_STACKING_MAX_DOWNWARD_CORRECTION.get(), AddonConfig.ANTI_STACKING_MAX_UPWARD_PUSH.get());
        vehicle.position.add(delta);
        vehicle.addToServerDeltas(delta.copy(), ZERO_ROTATION.copy(), 0.0D);
        InterfaceManager.packetInterface.sendToAllClients(new PacketVehicleServerMovement(vehicle, delta.copy(), ZERO_ROTATION.copy(), 0.0D));
    }

    /**
     * Adds yaw straight to the orientation angles, refreshes the orientation and syncs it;
     * negligible yaw is skipped.
     */
    private static void applyYawAndSync(EntityVehicleF_Physics vehicle, double yawDegrees) {
        if (Math.abs(yawDegrees) < EPSILON) {
            return;
        }

        Point3D rotationDelta = new Point3D(0.0D, yawDegrees, 0.0D);
        vehicle.orientation.angles.add(rotationDelta);
        vehicle.orientation.updateToAngles();
        vehicle.addToServerDeltas(ZERO_MOTION.copy(), rotationDelta.copy(), 0.0D);
        InterfaceManager.packetInterface.sendToAllClients(new PacketVehicleServerMovement(vehicle, ZERO_MOTION.copy(), rotationDelta.copy(), 0.0D));
    }

    /**
     * Caps upward motion at the max upward push; downward motion is left unchanged.
     */
    private static void preventAirLaunch(EntityVehicleF_Physics vehicle) {
        if (!AddonConfig.DIRECTIONAL_PREVENT_AIR_LAUNCH.get()) {
            return;
        }
        vehicle.motion.y = Math.min(vehicle.motion.y, AddonConfig.ANTI_STACKING_MAX_UPWARD_PUSH.get());
    }

    /**
     * Volume rises and pitch falls with speed: 14 blocks per second gives volume 0.25 + 0.875 =
     * 1.125 and pitch 1.12 - 0.2 = 0.92, with volume capped at 1.8 and pitch floored at 0.65.
     */
    private static void playImpactSound(ServerLevel level, PairContact contact, double impactSpeed) {
        if (impactSpeed < AddonConfig.SIDE_MINIMUM_CLOSING_SPEED.get()) {
            return;
        }

        float volume = (float) Math.min(1.8D, 0.25D + impactSpeed / 16.0D);
        float pitch = (float) Math.max(0.65D, 1.12D - impactSpeed / 70.0D);
        level.m_6263_(
                null,
                contact.point.x,
                contact.point.y,
                contact.point.z,
                SoundEvents.f_11668_,
                SoundSource.BLOCKS,
                volume,
                pitch
        );
    }

    private static void drawDebugProfiles(ServerLevel level, List<PhysicalCollisionProfile> profiles) {
        for (PhysicalCollisionProfile profile : profiles) {
            for (PhysicalCollisionBox box : profile.boxes()) {
                drawDebugBox(level, box, colorFor(box.zoneType()));
            }
        }
    }

    /**
     * Draws the contact point and a 1.2-block line along the horizontal normal, each behind its
     * own debug switch.
     */
    private static void drawDebugContact(ServerLevel level, PairContact contact) {
        if (!AddonConfig.debugEnabled()) {
            return;
        }

        if (AddonConfig.DEBUG_SHOW_CONTACT_POINTS.get()) {
            spawnDebugParticle(level, DEBUG_CONTACT, contact.point);
        }

        if (AddonConfig.DEBUG_SHOW_COLLISION_NORMALS.get()) {
            Point3D start = contact.point.copy();
            Point3D end = start.copy().addScaled(horizontal(contact.normal), 1.2D);
            drawDebugLine(level, start, end, DEBUG_NORMAL, 0.18D);
        }
    }

    /**
     * The switch expression has no default, so any new zone type must be added here before this
     * compiles.
     */
    private static DustParticleOptions colorFor(CollisionZoneType type) {
        return switch (type) {
            case FRONT_BUMPER -> DEBUG_FRONT;
            case REAR_BUMPER -> DEBUG_REAR;
            case LEFT_SIDE, RIGHT_SIDE, WHEELS -> DEBUG_SIDE;
            case CHASSIS_CENTER, ROOF, UNDERBODY -> DEBUG_BODY;
        };
    }

    /**
     * Outlines a box by its 12 edges, joining corners in the index order built by debugCorners.
     */
    private static void drawDebugBox(ServerLevel level, PhysicalCollisionBox box, DustParticleOptions color) {
        Point3D[] corners = debugCorners(box);
        // Corner index bit 1 is front, bit 2 is side and bit 4 is vertical; the first four edges
        // trace the bottom face, the next four the top face, the last four the uprights.
        int[][] edges = {
                {0, 1}, {1, 3}, {3, 2}, {2, 0},
                {4, 5}, {5, 7}, {7, 6}, {6, 4},
                {0, 4}, {1, 5}, {2, 6}, {3, 7}
        };
        for (int[] edge : edges) {
            drawDebugLine(level, corners[edge[0]], corners[edge[1]], color, 0.35D);
        }
    }

    /**
     * Builds eight corners from the centre, the box's own right and forward axes scaled by half
     * sizes, and a world-vertical half height, so drawn boxes may be yawed but never tilted.
     */
    private static Point3D[] debugCorners(PhysicalCollisionBox box) {
        Point3D center = box.center();
        Point3D right = box.right().copy().scale(box.halfWidth());
        Point3D forward = box.forward().copy().scale(box.halfDepth());
        double y = box.halfHeight();
        Point3D[] corners = new Point3D[8];
        int index = 0;
        for (int vertical = -1; vertical <= 1; vertical += 2) {
            for (int side = -1; side <= 1; side += 2) {
                for (int front = -1; front <= 1; front += 2) {
                    corners[index++] = center.copy()
                            .addScaled(right, side)
                            .addScaled(forward, front)
                            .add(0.0D, y * vertical, 0.0D);
                }
            }
        }
        return corners;
    }

    /**
     * Spawns particles at even steps no longer than spacing, including both ends; a 1.2-block line
     * at 0.18 spacing uses 7 steps and 8 particles. A zero-length line gets a single particle.
     */
    private static void drawDebugLine(ServerLevel level, Point3D start, Point3D end, DustParticleOptions color, double spacing) {
        Point3D delta = end.copy().subtract(start);
        double length = delta.length();
        if (length < EPSILON) {
            spawnDebugParticle(level, color, start);
            return;
        }

        int steps = Math.max(1, (int) Math.ceil(length / spacing));
        Point3D step = delta.scale(1.0D / steps);
        Point3D cursor = start.copy();
        for (int i = 0; i <= steps; i++) {
            spawnDebugParticle(level, color, cursor);
            cursor.add(step);
        }
    }

    private static void spawnDebugParticle(ServerLevel level, DustParticleOptions color, Point3D point) {
        level.m_8767_(color, point.x, point.y, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Uses the actual position change since the previous tick, falling back to current motion when
     * the vehicle did not move; always returns a new vector.
     */
    private static Point3D tickDelta(EntityVehicleF_Physics vehicle) {
        Point3D delta = vehicle.position.copy().subtract(vehicle.prevPosition);
        if (delta.length() < EPSILON) {
            return vehicle.motion.copy();
        }
        return delta;
    }

    /**
     * Flattens to the X/Z plane and normalises; a vertical or zero vector maps to +X, so callers
     * always get a usable unit direction.
     */
    private static Point3D horizontal(Point3D vector) {
        Point3D result = vector.copy();
        result.y = 0.0D;
        if (result.length() < EPSILON) {
            return new Point3D(1.0D, 0.0D, 0.0D);
        }
        return result.normalize();
    }

    private static boolean isSideZone(CollisionZoneType type) {
        return type == CollisionZoneType.LEFT_SIDE || type == CollisionZoneType.RIGHT_SIDE;
    }

    /**
     * Prefers current mass, then getMass(), and never returns less than 1, so the mass-share
     * divisions never divide by zero.
     */
    private static double mass(EntityVehicleF_Physics vehicle) {
        return Math.max(1.0D, vehicle.currentMass > 0.0D ? vehicle.currentMass : vehicle.getMass());
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Floors rather than truncates so negative coordinates map to the correct cell; -0.5 / 8
     * floors to -1, where a plain cast would give 0.
     */
    private static int cell(double coordinate) {
        return (int) Math.floor(coordinate / GRID_SIZE);
    }

    private record CellKey(int x, int z) {
    }

    /**
     * Unordered pair identity used both for the per-tick checked set and for the cooldown map.
     */
    private record CollisionKey(UUID first, UUID second) {
        // Orders the UUIDs so a pair maps to the same key regardless of argument order.
        private static CollisionKey of(UUID first, UUID second) {
            return first.compareTo(second) <= 0 ? new CollisionKey(first, second) : new CollisionKey(second, first);
        }
    }

    /**
     * One box from each vehicle in contact; separation moves first against the normal and second
     * along it, penetration matters only when overlapping, and swept marks contacts made by
     * findSweptContact.
     */
    private record PairContact(
            PhysicalCollisionProfile first,
            PhysicalCollisionProfile second,
            PhysicalCollisionBox firstBox,
            PhysicalCollisionBox secondBox,
            Point3D normal,
            Point3D point,
            double penetration,
            double gap,
            boolean overlapping,
            boolean swept
    ) {
    }

    /**
     * Follow-up push and yaw that shrink geometrically; decay 0.5 turns 4 degrees into 2, 1 and
     * 0.5 over three ticks.
     */
    private static final class ResidualImpact {
        private final Point3D force;
        private double yawDegrees;
        private int ticksLeft;

        private ResidualImpact(Point3D force, double yawDegrees, int ticksLeft) {
            this.force = force;
            this.yawDegrees = yawDegrees;
            this.ticksLeft = ticksLeft;
        }

        /**
         * Called after each application, so the first tick applies the full queued amount.
         */
        private void tick() {
            double decay = AddonConfig.DIRECTIONAL_RESIDUAL_DECAY.get();
            force.scale(decay);
            yawDegrees *= decay;
            ticksLeft--;
        }

        /**
         * Expired when ticks run out or both parts have decayed below EPSILON.
         */
        private boolean isExpired() {
            return ticksLeft <= 0 || (force.length() < EPSILON && Math.abs(yawDegrees) < EPSILON);
        }

        /**
         * Sums into the existing residual in place and keeps the longer remaining duration;
         * returning current keeps the same object in the map.
         */
        private static ResidualImpact merge(ResidualImpact current, ResidualImpact incoming) {
            current.force.add(incoming.force);
            current.yawDegrees += incoming.yawDegrees;
            current.ticksLeft = Math.max(current.ticksLeft, incoming.ticksLeft);
            return current;
        }
    }
}
