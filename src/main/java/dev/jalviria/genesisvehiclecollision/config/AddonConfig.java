/*
 * Defines the add-on's Forge configuration: one static initializer builds every setting into a
 * single ForgeConfigSpec and stores each setting's value handle in a public static field, grouped
 * into sections for interaction safety, outer hitbox, vehicle-to-vehicle collision, side
 * filtering, directional impact, world collision, anti-stacking, swept collision, damage, vehicle
 * profiles and debug. Callers read a handle with get() whenever they need it, so they see the
 * values currently loaded from the config file. The helper methods turn the stored hitbox-mode
 * string into an OuterHitboxMode, look up per-zone damage multipliers with a fallback, and combine
 * the file's debug switch with an in-memory runtime flag.
 */
package dev.jalviria.genesisvehiclecollision.config;

import dev.jalviria.genesisvehiclecollision.collision.CollisionZoneType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Acts only as a static holder: the private constructor blocks instances, and all state lives in
 * static fields set once during class initialization.
 */
public final class AddonConfig {
    /**
     * Assigned last in the static block, after every define call, so the built spec contains every
     * handle declared below.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * The interaction_safety section holds boolean switches plus one tick window, all defaulting
     * to the protective choice: true for every boolean and 10 ticks for the window.
     */
    public static final ForgeConfigSpec.BooleanValue INTERACTION_PRESERVE_NATIVE_BOXES;
    public static final ForgeConfigSpec.BooleanValue INTERACTION_NEVER_MODIFY_PART_SLOTS;
    public static final ForgeConfigSpec.BooleanValue INTERACTION_NEVER_MODIFY_ACTION_BOXES;
    public static final ForgeConfigSpec.BooleanValue INTERACTION_NEVER_MODIFY_DOOR_BOXES;
    public static final ForgeConfigSpec.BooleanValue INTERACTION_NEVER_MODIFY_SEAT_BOXES;
    public static final ForgeConfigSpec.BooleanValue INTERACTION_IGNORE_FOR_PHYSICS;
    /**
     * Accepted range is 0 to 200 ticks, so 0 is a legal value at the low end.
     */
    public static final ForgeConfigSpec.IntValue INTERACTION_PROTECTION_WINDOW_TICKS;

    /**
     * Stored as a raw string, not an enum, and limited by defineInList to five names;
     * outerHitboxMode() converts it on each read.
     */
    public static final ForgeConfigSpec.ConfigValue<String> OUTER_HITBOX_MODE;
    public static final ForgeConfigSpec.DoubleValue OUTER_CENTER_BOX_RADIUS;
    public static final ForgeConfigSpec.DoubleValue OUTER_MARGIN;
    public static final ForgeConfigSpec.BooleanValue OUTER_USE_NATIVE_ENCOMPASSING_BOX;
    public static final ForgeConfigSpec.BooleanValue OUTER_MODIFY_NATIVE_ENCOMPASSING_BOX;

    /**
     * Vehicle-to-vehicle settings: distances and forces are doubles with their own bounds, and
     * speed loss is a fraction capped at 1.0.
     */
    public static final ForgeConfigSpec.BooleanValue VEHICLE_COLLISION_ENABLED;
    public static final ForgeConfigSpec.BooleanValue VEHICLE_PREVENT_OVERLAP;
    public static final ForgeConfigSpec.DoubleValue VEHICLE_MINIMUM_SEPARATION;
    public static final ForgeConfigSpec.DoubleValue VEHICLE_CONTACT_SKIN;
    public static final ForgeConfigSpec.DoubleValue VEHICLE_REAR_SPEED_LOSS;
    public static final ForgeConfigSpec.DoubleValue VEHICLE_FRONT_PUSH_FORCE;
    public static final ForgeConfigSpec.BooleanValue VEHICLE_ALLOW_SOFT_BOUNCE;
    public static final ForgeConfigSpec.DoubleValue VEHICLE_MAX_BOUNCE_IMPULSE;
    public static final ForgeConfigSpec.BooleanValue VEHICLE_VERTICAL_OVERLAP_PROTECTION;
    public static final ForgeConfigSpec.BooleanValue VEHICLE_PREVENT_STACKING;
    public static final ForgeConfigSpec.DoubleValue VEHICLE_MAX_VERTICAL_CORRECTION;
    /**
     * At least 1 iteration is enforced by the range, so a loop driven by this value always runs at
     * least once; the upper limit is 16.
     */
    public static final ForgeConfigSpec.IntValue VEHICLE_SOLVER_ITERATIONS;
    public static final ForgeConfigSpec.IntValue VEHICLE_PAIR_COOLDOWN_TICKS;

    /**
     * Side-filter speeds and tolerances share a 0 to 20 range; defaults are 0.15 for the minimum
     * closing speed and 0.12 for the parallel-pass tolerance.
     */
    public static final ForgeConfigSpec.BooleanValue SIDE_FILTER_ENABLED;
    public static final ForgeConfigSpec.BooleanValue SIDE_REQUIRE_CLOSING_VELOCITY;
    public static final ForgeConfigSpec.DoubleValue SIDE_MINIMUM_CLOSING_SPEED;
    public static final ForgeConfigSpec.DoubleValue SIDE_PARALLEL_PASS_TOLERANCE;
    public static final ForgeConfigSpec.BooleanValue SIDE_IGNORE_NEAR_MISSES;
    public static final ForgeConfigSpec.BooleanValue SIDE_SWIPE_REQUIRES_OVERLAP;

    /**
     * Directional-impact scales; maxYawPerHit is bounded to 0 to 90, and residualDecay is a 0 to 1
     * factor paired with a tick count of 0 to 60.
     */
    public static final ForgeConfigSpec.BooleanValue DIRECTIONAL_ENABLED;
    public static final ForgeConfigSpec.BooleanValue DIRECTIONAL_SIDE_YAW_ENABLED;
    public static final ForgeConfigSpec.BooleanValue DIRECTIONAL_REAR_QUARTER_YAW_ENABLED;
    public static final ForgeConfigSpec.DoubleValue DIRECTIONAL_LATERAL_IMPULSE_SCALE;
    public static final ForgeConfigSpec.DoubleValue DIRECTIONAL_FORWARD_IMPULSE_SCALE;
    public static final ForgeConfigSpec.DoubleValue DIRECTIONAL_YAW_IMPULSE_SCALE;
    public static final ForgeConfigSpec.DoubleValue DIRECTIONAL_MAX_YAW_PER_HIT;
    public static final ForgeConfigSpec.DoubleValue DIRECTIONAL_PIT_REAR_BIAS;
    public static final ForgeConfigSpec.IntValue DIRECTIONAL_MAX_RESIDUAL_TICKS;
    public static final ForgeConfigSpec.DoubleValue DIRECTIONAL_RESIDUAL_DECAY;
    public static final ForgeConfigSpec.BooleanValue DIRECTIONAL_PREVENT_AIR_LAUNCH;

    /**
     * World collision toggles per block kind, plus separate horizontal and vertical correction
     * caps (0.35 and 0.10 by default).
     */
    public static final ForgeConfigSpec.BooleanValue WORLD_ENABLED;
    public static final ForgeConfigSpec.BooleanValue WORLD_COLLIDE_SOLID_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue WORLD_COLLIDE_WALLS;
    public static final ForgeConfigSpec.BooleanValue WORLD_COLLIDE_FENCES;
    public static final ForgeConfigSpec.BooleanValue WORLD_COLLIDE_SLABS;
    public static final ForgeConfigSpec.BooleanValue WORLD_ALLOW_SLIDING;
    public static final ForgeConfigSpec.DoubleValue WORLD_SLIDE_FRICTION;
    public static final ForgeConfigSpec.DoubleValue WORLD_BLOCK_PENETRATION_CORRECTION;
    public static final ForgeConfigSpec.DoubleValue WORLD_MAX_HORIZONTAL_CORRECTION;
    public static final ForgeConfigSpec.DoubleValue WORLD_MAX_VERTICAL_CORRECTION;
    public static final ForgeConfigSpec.BooleanValue WORLD_PREVENT_WALL_CLIMB;
    public static final ForgeConfigSpec.BooleanValue WORLD_PREVENT_ROOF_SNAP;
    public static final ForgeConfigSpec.BooleanValue WORLD_PREVENT_VEHICLE_ON_WALL;

    /**
     * Anti-stacking limits keep the default upward push (0.05) well below the default downward
     * correction (0.20).
     */
    public static final ForgeConfigSpec.BooleanValue ANTI_STACKING_ENABLED;
    public static final ForgeConfigSpec.BooleanValue ANTI_STACKING_HORIZONTAL_FIRST;
    public static final ForgeConfigSpec.DoubleValue ANTI_STACKING_MAX_UPWARD_PUSH;
    public static final ForgeConfigSpec.DoubleValue ANTI_STACKING_MAX_DOWNWARD_CORRECTION;
    public static final ForgeConfigSpec.BooleanValue ANTI_STACKING_REMEMBER_LAST_VALID;
    public static final ForgeConfigSpec.BooleanValue ANTI_STACKING_RESTORE_LAST_VALID;
    /**
     * The range starts at 1, so this interval can never be zero ticks.
     */
    public static final ForgeConfigSpec.IntValue ANTI_STACKING_INVALID_CHECK_TICKS;

    /**
     * Swept-collision scale, distance cap and anti-tunnel correction cap, each a non-negative
     * double with an upper bound of 5 or 8.
     */
    public static final ForgeConfigSpec.BooleanValue SWEPT_ENABLED;
    public static final ForgeConfigSpec.DoubleValue SWEPT_SCALE;
    public static final ForgeConfigSpec.DoubleValue SWEPT_MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue SWEPT_MAX_ANTI_TUNNEL_CORRECTION;
    public static final ForgeConfigSpec.BooleanValue SWEPT_USE_PREVIOUS_TICK_POSITION;

    public static final ForgeConfigSpec.BooleanValue DAMAGE_ENABLED;
    public static final ForgeConfigSpec.DoubleValue DAMAGE_START_SPEED;
    public static final ForgeConfigSpec.DoubleValue DAMAGE_SCALE;
    public static final ForgeConfigSpec.DoubleValue DAMAGE_MAX_PER_HIT;
    public static final ForgeConfigSpec.BooleanValue DAMAGE_PLAYERS;
    public static final ForgeConfigSpec.BooleanValue DAMAGE_VEHICLE_PARTS;
    public static final ForgeConfigSpec.BooleanValue DAMAGE_BY_ZONE;
    /**
     * Created by its field initializer, which runs before the static block because the initializer
     * comes first in the source; moving this declaration below the static block would leave it
     * null when the puts run. Only the eight zones put below are present, and damageMultiplier
     * handles any other key.
     */
    public static final Map<CollisionZoneType, ForgeConfigSpec.DoubleValue> DAMAGE_ZONE_MULTIPLIERS = new EnumMap<>(CollisionZoneType.class);

    /**
     * Profile settings; the default and oamp groups sit in nested subsections, while the four size
     * limits sit directly under vehicle_profiles.
     */
    public static final ForgeConfigSpec.BooleanValue PROFILE_DEFAULT_AUTO_GENERATE;
    public static final ForgeConfigSpec.BooleanValue PROFILE_DEFAULT_IGNORE_INTERACTION_BOXES;
    public static final ForgeConfigSpec.BooleanValue PROFILE_DEFAULT_MODEL_BOUNDS_FALLBACK;
    public static final ForgeConfigSpec.BooleanValue PROFILE_OAMP_ENABLED;
    public static final ForgeConfigSpec.BooleanValue PROFILE_OAMP_AUTO_GENERATE;
    public static final ForgeConfigSpec.BooleanValue PROFILE_OAMP_SIDE_COLLISION_STRICT;
    public static final ForgeConfigSpec.DoubleValue PROFILE_MAX_NATIVE_BOX_RADIUS;
    public static final ForgeConfigSpec.DoubleValue PROFILE_MIN_BODY_WIDTH;
    public static final ForgeConfigSpec.DoubleValue PROFILE_MIN_BODY_DEPTH;
    public static final ForgeConfigSpec.DoubleValue PROFILE_MIN_BODY_HEIGHT;

    public static final ForgeConfigSpec.BooleanValue DEBUG_ENABLED;
    public static final ForgeConfigSpec.BooleanValue DEBUG_SHOW_PHYSICAL_BOXES;
    public static final ForgeConfigSpec.BooleanValue DEBUG_SHOW_INTERACTION_BOXES;
    public static final ForgeConfigSpec.BooleanValue DEBUG_SHOW_CONTACT_POINTS;
    public static final ForgeConfigSpec.BooleanValue DEBUG_SHOW_COLLISION_NORMALS;
    public static final ForgeConfigSpec.BooleanValue DEBUG_LOG_COLLISIONS;
    public static final ForgeConfigSpec.BooleanValue DEBUG_LOG_FILTERED_BOXES;
    /**
     * Kept in memory only, outside SPEC, so it is never written to the config file and starts
     * false; volatile makes a change from one thread visible to readers on other threads.
     */
    private static volatile boolean runtimeDebugEnabled;

    static {
        // Each push opens a nested section and each pop closes it; define keys are relative to the
        // current path. That is why "enabled" can repeat, for example resolving to
        // vehicle_to_vehicle_collision.enabled and side_collision_filter.enabled. Every push needs
        // a matching pop before build().
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("interaction_safety");
        INTERACTION_PRESERVE_NATIVE_BOXES = b.define("preserveNativeInteractionBoxes", true);
        INTERACTION_NEVER_MODIFY_PART_SLOTS = b.define("neverModifyPartSlotBoxes", true);
        INTERACTION_NEVER_MODIFY_ACTION_BOXES = b.define("neverModifyActionBoxes", true);
        INTERACTION_NEVER_MODIFY_DOOR_BOXES = b.define("neverModifyDoorBoxes", true);
        INTERACTION_NEVER_MODIFY_SEAT_BOXES = b.define("neverModifySeatBoxes", true);
        INTERACTION_IGNORE_FOR_PHYSICS = b.define("ignoreInteractionBoxesForPhysics", true);
        // defineInRange attaches a validator, so a file value outside 0 to 200 does not pass
        // validation as a legal value.
        INTERACTION_PROTECTION_WINDOW_TICKS = b.defineInRange("interactionProtectionWindowTicks", 10, 0, 200);
        b.pop();
        b.push("outer_hitbox");
        // The comment text is written into the config file above the key; it and the allowed list
        // repeat the same five names and must be kept matching each other and the names
        // OuterHitboxMode accepts.
        OUTER_HITBOX_MODE = b.comment("LEGACY, DISABLED_FOR_PHYSICS, VIRTUAL_REDUCED, CENTER_ONLY, DEBUG_ONLY.")
                .defineInList("mode", "VIRTUAL_REDUCED", List.of("LEGACY", "DISABLED_FOR_PHYSICS", "VIRTUAL_REDUCED", "CENTER_ONLY", "DEBUG_ONLY"));
        OUTER_CENTER_BOX_RADIUS = b.defineInRange("centerBoxRadius", 0.08, 0.01, 2.0);
        OUTER_MARGIN = b.defineInRange("outerMargin", 0.05, 0.0, 4.0);
        OUTER_USE_NATIVE_ENCOMPASSING_BOX = b.define("useNativeEncompassingBox", false);
        OUTER_MODIFY_NATIVE_ENCOMPASSING_BOX = b.define("modifyNativeEncompassingBox", false);
        b.pop();

        b.push("vehicle_to_vehicle_collision");
        VEHICLE_COLLISION_ENABLED = b.define("enabled", true);
        VEHICLE_PREVENT_OVERLAP = b.define("preventOverlap", true);
        VEHICLE_MINIMUM_SEPARATION = b.defineInRange("minimumSeparation", 0.08, 0.0, 2.0);
        VEHICLE_CONTACT_SKIN = b.defineInRange("contactSkin", 0.04, 0.0, 2.0);
        VEHICLE_REAR_SPEED_LOSS = b.defineInRange("rearVehicleSpeedLoss", 0.85, 0.0, 1.0);
        VEHICLE_FRONT_PUSH_FORCE = b.defineInRange("frontVehiclePushForce", 0.15, 0.0, 2.0);
        VEHICLE_ALLOW_SOFT_BOUNCE = b.define("allowSoftBounce", true);
        VEHICLE_MAX_BOUNCE_IMPULSE = b.defineInRange("maxBounceImpulse", 0.35, 0.0, 5.0);
        VEHICLE_VERTICAL_OVERLAP_PROTECTION = b.define("verticalOverlapProtection", true);
        VEHICLE_PREVENT_STACKING = b.define("preventVehicleStacking", true);
        VEHICLE_MAX_VERTICAL_CORRECTION = b.defineInRange("maxVerticalCorrection", 0.15, 0.0, 2.0);
        // A minimum of 1 means a value of 0 in the file fails range validation.
        VEHICLE_SOLVER_ITERATIONS = b.defineInRange("solverIterations", 8, 1, 16);
        VEHICLE_PAIR_COOLDOWN_TICKS = b.defineInRange("pairCooldownTicks", 8, 0, 200);
        b.pop();

        b.push("side_collision_filter");
        SIDE_FILTER_ENABLED = b.define("enabled", true);
        SIDE_REQUIRE_CLOSING_VELOCITY = b.define("requireClosingVelocity", true);
        SIDE_MINIMUM_CLOSING_SPEED = b.defineInRange("minimumClosingSpeed", 0.15, 0.0, 20.0);
        SIDE_PARALLEL_PASS_TOLERANCE = b.defineInRange("parallelPassTolerance", 0.12, 0.0, 20.0);
        SIDE_IGNORE_NEAR_MISSES = b.define("ignoreNearMisses", true);
        SIDE_SWIPE_REQUIRES_OVERLAP = b.define("sideSwipeRequiresOverlap", true);
        b.pop();

        b.push("directional_impact");
        DIRECTIONAL_ENABLED = b.define("enabled", true);
        DIRECTIONAL_SIDE_YAW_ENABLED = b.define("sideImpactYawEnabled", true);
        DIRECTIONAL_REAR_QUARTER_YAW_ENABLED = b.define("rearQuarterImpactYawEnabled", true);
        DIRECTIONAL_LATERAL_IMPULSE_SCALE = b.defineInRange("lateralImpulseScale", 0.35, 0.0, 5.0);
        DIRECTIONAL_FORWARD_IMPULSE_SCALE = b.defineInRange("forwardImpulseScale", 0.2, 0.0, 5.0);
        DIRECTIONAL_YAW_IMPULSE_SCALE = b.defineInRange("yawImpulseScale", 0.06, 0.0, 5.0);
        // Bounded to 0 to 90 with a default of 8.0.
        DIRECTIONAL_MAX_YAW_PER_HIT = b.defineInRange("maxYawPerHit", 8.0, 0.0, 90.0);
        DIRECTIONAL_PIT_REAR_BIAS = b.defineInRange("pitRearBias", 1.35, 0.0, 10.0);
        DIRECTIONAL_MAX_RESIDUAL_TICKS = b.defineInRange("maxResidualTicks", 5, 0, 60);
        // A 0 to 1 fraction with a default of 0.65.
        DIRECTIONAL_RESIDUAL_DECAY = b.defineInRange("residualDecay", 0.65, 0.0, 1.0);
        DIRECTIONAL_PREVENT_AIR_LAUNCH = b.define("preventAirLaunch", true);
        b.pop();

        b.push("world_collision");
        WORLD_ENABLED = b.define("enabled", true);
        WORLD_COLLIDE_SOLID_BLOCKS = b.define("collideWithSolidBlocks", true);
        WORLD_COLLIDE_WALLS = b.define("collideWithWalls", true);
        WORLD_COLLIDE_FENCES = b.define("collideWithFences", true);
        WORLD_COLLIDE_SLABS = b.define("collideWithSlabs", true);
        WORLD_ALLOW_SLIDING = b.define("allowSliding", true);
        WORLD_SLIDE_FRICTION = b.defineInRange("slideFriction", 0.65, 0.0, 1.0);
        WORLD_BLOCK_PENETRATION_CORRECTION = b.defineInRange("blockPenetrationCorrection", 0.08, 0.0, 2.0);
        WORLD_MAX_HORIZONTAL_CORRECTION = b.defineInRange("maxHorizontalCorrection", 0.35, 0.0, 4.0);
        WORLD_MAX_VERTICAL_CORRECTION = b.defineInRange("maxVerticalCorrection", 0.10, 0.0, 2.0);
        WORLD_PREVENT_WALL_CLIMB = b.define("preventWallClimb", true);
        WORLD_PREVENT_ROOF_SNAP = b.define("preventRoofSnap", true);
        WORLD_PREVENT_VEHICLE_ON_WALL = b.define("preventVehicleOnWall", true);
        b.pop();

        b.push("anti_stacking");
        ANTI_STACKING_ENABLED = b.define("enabled", true);
        ANTI_STACKING_HORIZONTAL_FIRST = b.define("horizontalFirstSolver", true);
        ANTI_STACKING_MAX_UPWARD_PUSH = b.defineInRange("maxUpwardPush", 0.05, 0.0, 1.0);
        ANTI_STACKING_MAX_DOWNWARD_CORRECTION = b.defineInRange("maxDownwardCorrection", 0.20, 0.0, 2.0);
        ANTI_STACKING_REMEMBER_LAST_VALID = b.define("rememberLastValidPosition", true);
        ANTI_STACKING_RESTORE_LAST_VALID = b.define("restoreLastValidPositionOnInvalidStack", true);
        // The lower bound of 1 keeps a tick interval from being zero.
        ANTI_STACKING_INVALID_CHECK_TICKS = b.defineInRange("invalidStackCheckTicks", 3, 1, 60);
        b.pop();

        b.push("swept_collision");
        SWEPT_ENABLED = b.define("enabled", true);
        SWEPT_SCALE = b.defineInRange("scale", 0.35, 0.0, 5.0);
        SWEPT_MAX_DISTANCE = b.defineInRange("maxSweptDistance", 0.45, 0.0, 8.0);
        SWEPT_MAX_ANTI_TUNNEL_CORRECTION = b.defineInRange("maxAntiTunnelCorrection", 1.2, 0.0, 8.0);
        SWEPT_USE_PREVIOUS_TICK_POSITION = b.define("usePreviousTickPosition", true);
        b.pop();

        b.push("damage");
        DAMAGE_ENABLED = b.define("enabled", true);
        // The damage thresholds and scales are doubles; maxDamagePerHit allows up to 10000 and
        // defaults to 35.
        DAMAGE_START_SPEED = b.defineInRange("damageStartSpeed", 7.0, 0.0, 100.0);
        DAMAGE_SCALE = b.defineInRange("damageScale", 1.2, 0.0, 100.0);
        DAMAGE_MAX_PER_HIT = b.defineInRange("maxDamagePerHit", 35.0, 0.0, 10000.0);
        // Defaults to false, unlike the other damage switches around it, which default to true.
        DAMAGE_PLAYERS = b.define("damagePlayers", false);
        DAMAGE_VEHICLE_PARTS = b.define("damageVehicleParts", true);
        DAMAGE_BY_ZONE = b.define("damageByZone", true);
        // Opens a subsection inside damage, so each zone key is stored as
        // damage.zoneMultipliers.<ZONE>. Each key is spelled the same as its enum constant, and
        // the returned handle is stored in the map under that constant.
        b.push("zoneMultipliers");
        DAMAGE_ZONE_MULTIPLIERS.put(CollisionZoneType.FRONT_BUMPER, b.defineInRange("FRONT_BUMPER", 1.0, 0.0, 10.0));
        DAMAGE_ZONE_MULTIPLIERS.put(CollisionZoneType.REAR_BUMPER, b.defineInRange("REAR_BUMPER", 0.8, 0.0, 10.0));
        DAMAGE_ZONE_MULTIPLIERS.put(CollisionZoneType.LEFT_SIDE, b.defineInRange("LEFT_SIDE", 0.7, 0.0, 10.0));
        DAMAGE_ZONE_MULTIPLIERS.put(CollisionZoneType.RIGHT_SIDE, b.defineInRange("RIGHT_SIDE", 0.7, 0.0, 10.0));
        DAMAGE_ZONE_MULTIPLIERS.put(CollisionZoneType.WHEELS, b.defineInRange("WHEELS", 0.5, 0.0, 10.0));
        DAMAGE_ZONE_MULTIPLIERS.put(CollisionZoneType.CHASSIS_CENTER, b.defineInRange("CHASSIS_CENTER", 1.2, 0.0, 10.0));
        DAMAGE_ZONE_MULTIPLIERS.put(CollisionZoneType.ROOF, b.defineInRange("ROOF", 0.6, 0.0, 10.0));
        DAMAGE_ZONE_MULTIPLIERS.put(CollisionZoneType.UNDERBODY, b.defineInRange("UNDERBODY", 0.6, 0.0, 10.0));
        // Two pops in a row: the first closes zoneMultipliers and the second closes damage,
        // bringing the builder back to the top level.
        b.pop();
        b.pop();

        b.push("vehicle_profiles");
        // The default and oamp groups both use the key autoGeneratePhysicalBoxes without clashing,
        // because each sits under a different subsection.
        b.push("default");
        PROFILE_DEFAULT_AUTO_GENERATE = b.define("autoGeneratePhysicalBoxes", true);
        PROFILE_DEFAULT_IGNORE_INTERACTION_BOXES = b.define("ignoreInteractionBoxes", true);
        PROFILE_DEFAULT_MODEL_BOUNDS_FALLBACK = b.define("useModelBoundsFallback", true);
        b.pop();
        b.push("oamp");
        PROFILE_OAMP_ENABLED = b.define("enabled", true);
        PROFILE_OAMP_AUTO_GENERATE = b.define("autoGeneratePhysicalBoxes", true);
        PROFILE_OAMP_SIDE_COLLISION_STRICT = b.define("sideCollisionStrict", true);
        b.pop();
        // Written after the oamp pop, so these four limits belong to vehicle_profiles itself
        // rather than to either subsection.
        PROFILE_MAX_NATIVE_BOX_RADIUS = b.defineInRange("maxNativeBoxRadius", 8.0, 0.5, 64.0);
        PROFILE_MIN_BODY_WIDTH = b.defineInRange("minimumBodyWidth", 1.0, 0.2, 20.0);
        PROFILE_MIN_BODY_DEPTH = b.defineInRange("minimumBodyDepth", 1.8, 0.2, 30.0);
        PROFILE_MIN_BODY_HEIGHT = b.defineInRange("minimumBodyHeight", 0.8, 0.2, 10.0);
        b.pop();

        b.push("debug");
        // The file's master debug switch defaults to false, while several of the show options
        // below default to true.
        DEBUG_ENABLED = b.define("enabled", false);
        DEBUG_SHOW_PHYSICAL_BOXES = b.define("showPhysicalBoxes", true);
        DEBUG_SHOW_INTERACTION_BOXES = b.define("showInteractionBoxes", false);
        DEBUG_SHOW_CONTACT_POINTS = b.define("showContactPoints", true);
        DEBUG_SHOW_COLLISION_NORMALS = b.define("showCollisionNormals", true);
        DEBUG_LOG_COLLISIONS = b.define("logCollisions", false);
        DEBUG_LOG_FILTERED_BOXES = b.define("logFilteredBoxes", false);
        b.pop();
        // Called only after every push has been popped; the built spec is what gets registered
        // with Forge so the handles above load their values from the file.
        SPEC = b.build();
    }

    private AddonConfig() {
    }

    /**
     * Reads the current string on every call, so a change to the loaded config takes effect on the
     * next call without caching.
     */
    public static OuterHitboxMode outerHitboxMode() {
        return OuterHitboxMode.fromConfig(OUTER_HITBOX_MODE.get());
    }

    /**
     * An EnumMap lookup returns null for a zone without an entry, and also for a null key, and
     * both cases yield 1.0. For example, REAR_BUMPER with the default 0.8 returns 0.8, while an
     * unmapped zone returns the neutral 1.0.
     */
    public static double damageMultiplier(CollisionZoneType type) {
        ForgeConfigSpec.DoubleValue value = DAMAGE_ZONE_MULTIPLIERS.get(type);
        return value == null ? 1.0 : value.get();
    }

    /**
     * Returns true if either the runtime flag or the file switch is on. With the file set to false
     * and the runtime flag set to true the result is true, but clearing the runtime flag cannot
     * turn off debug when the file switch is true.
     */
    public static boolean debugEnabled() {
        return runtimeDebugEnabled || DEBUG_ENABLED.get();
    }

    /**
     * Changes only the in-memory flag; the config file is left untouched, and the flag returns to
     * false when the class is loaded fresh.
     */
    public static void setRuntimeDebugEnabled(boolean enabled) {
        runtimeDebugEnabled = enabled;
    }

    /**
     * Reports the runtime flag alone and ignores the file switch; use debugEnabled() for the
     * combined result.
     */
    public static boolean runtimeDebugEnabled() {
        return runtimeDebugEnabled;
    }
}
