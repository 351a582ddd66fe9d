/*
 * Keeps per-vehicle collision state keyed by the vehicle's UUID: the last valid position, motion
 * and orientation angles, a run of consecutive invalid checks, a last-seen time and the latest
 * impact record. stateFor creates a state on first lookup, snapshotting the vehicle as valid with
 * a seen time of 0. Callers then update it through markSeen, markValid and
 * markInvalidAndShouldRestore, and prune drops states unseen for more than 400 ticks.
 */
package dev.jalviria.genesisvehiclecollision.collision;

import dev.jalviria.genesisvehiclecollision.config.AddonConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

public final class VehicleCollisionStateStore {
    private final Map<UUID, State> states = new HashMap<UUID, State>();

    public State stateFor(EntityVehicleF_Physics vehicle) {
        // A new state starts with a seen time of 0, so a prune at a game time above 400 removes it
        // unless markSeen or markValid runs first.
        return this.states.computeIfAbsent(vehicle.uniqueUUID, ignored -> new State(vehicle));
    }

    public void prune(long gameTime) {
        Iterator<Map.Entry<UUID, State>> iterator = this.states.entrySet().iterator();
        while (iterator.hasNext()) {
            // Strictly greater: a state seen at 1000 survives a prune at 1400 and is removed at
            // 1401.
            if (gameTime - iterator.next().getValue().lastSeenGameTime > 400L) iterator.remove();
        }
    }

    public static final class State {
        private Point3D lastValidPosition;
        private Point3D lastValidMotion;
        private Point3D lastValidAngles;
        private int invalidTicks;
        private long lastSeenGameTime;
        private ImpactRecord lastImpact;

        private State(EntityVehicleF_Physics vehicle) {
            markValid(vehicle, 0L);
        }

        public void markSeen(long gameTime) {
            this.lastSeenGameTime = gameTime;
        }

        /**
         * Stores copies so that later changes to the vehicle do not alter the snapshot, and resets
         * the invalid run.
         */
        public void markValid(EntityVehicleF_Physics vehicle, long gameTime) {
            this.lastValidPosition = vehicle.position.copy();
            this.lastValidMotion = vehicle.motion.copy();
            this.lastValidAngles = vehicle.orientation.angles.copy();
            this.invalidTicks = 0;
            this.lastSeenGameTime = gameTime;
        }

        /**
         * Counts every call. With restoring enabled and a threshold of 3, calls return false,
         * false, true, and keep returning true until markValid resets the count.
         */
        public boolean markInvalidAndShouldRestore() {
            this.invalidTicks++;
            return AddonConfig.ANTI_STACKING_RESTORE_LAST_VALID.get() && this.invalidTicks >= AddonConfig.ANTI_STACKING_INVALID_CHECK_TICKS.get();
        }

        /**
         * Returns a copy, so callers can change the result without touching the stored snapshot.
         */
        public Point3D lastValidPosition() {
            return this.lastValidPosition == null ? null : this.lastValidPosition.copy();
        }

        public Point3D lastValidMotion() {
            return this.lastValidMotion == null ? null : this.lastValidMotion.copy();
        }

        public Point3D lastValidAngles() {
            return this.lastValidAngles == null ? null : this.lastValidAngles.copy();
        }

        public ImpactRecord lastImpact() {
            return this.lastImpact;
        }

        public void setLastImpact(ImpactRecord lastImpact) {
            this.lastImpact = lastImpact;
        }
    }
}
