/*
 * Builds a per-vehicle collision profile by filtering the vehicle's native bounding boxes and
 * measuring the body they cover in a horizontal right/forward frame. From those measurements it
 * creates a fixed set of oriented zone boxes. build gathers the boxes and sorts each with
 * classifyBox, then turns the kept ones into BoxSource values and reduces those to a BodyExtents.
 * When no box survives and config allows, the extents come from the encompassing box instead.
 * generatePhysicalBoxes places eleven zone boxes from the extents and tags each with its nearest
 * kept native box. A world-aligned outer AABB, box counts and reflectively read pack names are
 * packed into the result.
 */
package dev.jalviria.genesisvehiclecollision.collision;

import dev.jalviria.genesisvehiclecollision.config.AddonConfig;
import dev.jalviria.genesisvehiclecollision.config.OuterHitboxMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.jsondefs.JSONAnimationDefinition;
import minecrafttransportsimulator.jsondefs.JSONCollisionGroup;

import net.minecraft.world.phys.AABB;

public final class PhysicalCollisionProfileBuilder {
    /**
     * Radius or vector length at or below this counts as degenerate: tiny native boxes are
     * dropped, zero-length directions trigger fallbacks, and thin encompassing boxes disable the
     * fallback extents.
     */
    private static final double EPSILON = 1.0E-5D;
    /**
     * Matched as lowercase substrings against lowercased names, so entries must stay lowercase;
     * "part", for example, matches any name containing those four letters.
     */
    private static final String[] INTERACTION_KEYWORDS = {"door", "seat", "wheel_slot", "part", "handle", "radio", "trunk", "hood", "interact", "action"};

    public PhysicalCollisionProfile build(EntityVehicleF_Physics vehicle) {
        // The set drops boxes that appear in both vehicle lists and keeps first-seen order, so
        // nativeBoxes.size() counts each box once.
        Set<BoundingBox> nativeBoxes = new LinkedHashSet<BoundingBox>();
        nativeBoxes.addAll(vehicle.collisionBoxes);
        nativeBoxes.addAll(vehicle.allCollisionBoxes);

        List<BoxSource> physicalSources = new ArrayList<BoxSource>();
        // The interaction, action and door counters only grow for ignored boxes, and one box can
        // raise several of them, for example a door box that also carries an action.
        int ignored = 0;
        int interaction = 0;
        int action = 0;
        int door = 0;
        // The frame is computed once so that every BoxSource and every zone box share the same
        // axes.
        Point3D forward = forwardVector(vehicle);
        Point3D right = rightVector(forward);

        for (BoundingBox box : nativeBoxes) {
            BoxFilter filter = classifyBox(vehicle, box);
            if (filter.ignored()) {
                ignored++;
                if (filter.interaction()) interaction++;
                if (filter.action()) action++;
                if (filter.door()) door++;
                continue;
            }
            physicalSources.add(BoxSource.from(vehicle, box, right, forward));
        }

        BodyExtents extents = BodyExtents.from(vehicle, physicalSources);
        // The fallback is tried only when no box survived filtering. If it also yields null, the
        // zone list is empty and the outer box falls back to the centred cube.
        if (extents == null && AddonConfig.PROFILE_DEFAULT_MODEL_BOUNDS_FALLBACK.get()) {
            extents = BodyExtents.fromFallback(vehicle);
        }
        List<PhysicalCollisionBox> physicalBoxes = extents == null ? List.of() : generatePhysicalBoxes(vehicle, extents, physicalSources, right, forward);

        AABB virtualOuter = createVirtualOuterBox(vehicle, extents);
        // If the definition has no public subDefinition field, fieldObject yields null and the sub
        // name becomes the empty fallback.
        return new PhysicalCollisionProfile(
                vehicle,
                fieldString(vehicle.definition, "packID", "unknown"),
                fieldString(vehicle.definition, "systemName", "unknown"),
                fieldString(fieldObject(vehicle, "subDefinition"), "subName", ""),
                physicalBoxes,
                nativeBoxes.size(),
                ignored,
                interaction,
                vehicle.partSlotBoxes.size(),
                action,
                door,
                virtualOuter
        );
    }

    /**
     * Sizes are floored by config minimums, but zones are anchored to the raw extent edges. Worked
     * case with width 2.0, depth 4.5 and height 1.5: centerHeight is 0.825, centerY is
     * minY+0.5625, bumperDepth is 0.63 and sideWidth is 0.28.
     */
    private static List<PhysicalCollisionBox> generatePhysicalBoxes(EntityVehicleF_Physics vehicle, BodyExtents extents, List<BoxSource> sources, Point3D right, Point3D forward) {
        List<PhysicalCollisionBox> boxes = new ArrayList<PhysicalCollisionBox>();
        double centerRight = (extents.minRight + extents.maxRight) / 2.0D;
        double centerForward = (extents.minForward + extents.maxForward) / 2.0D;
        double width = Math.max(AddonConfig.PROFILE_MIN_BODY_WIDTH.get(), extents.maxRight - extents.minRight);
        double depth = Math.max(AddonConfig.PROFILE_MIN_BODY_DEPTH.get(), extents.maxForward - extents.minForward);
        double height = Math.max(AddonConfig.PROFILE_MIN_BODY_HEIGHT.get(), extents.maxY - extents.minY);
        double halfWidth = width / 2.0D;
        double halfDepth = depth / 2.0D;
        double baseY = extents.minY;
        // The main band covers the lower 55% of the body, at least 0.45 high. It is then lifted by
        // 12% of height, capped at 0.15, so it clears the ground.
        double centerHeight = Math.max(0.45D, height * 0.55D);
        double centerY = baseY + centerHeight / 2.0D + Math.min(0.15D, height * 0.12D);
        // Each zone dimension is a fixed fraction of the body clamped to a range; a depth of 6.0
        // gives 0.84, which is clamped to a bumper depth of 0.7.
        double bumperDepth = clamp(depth * 0.14D, 0.24D, 0.7D);
        double sideWidth = clamp(width * 0.14D, 0.18D, 0.48D);
        double roofHeight = clamp(height * 0.18D, 0.12D, 0.35D);
        double underHeight = clamp(height * 0.18D, 0.12D, 0.35D);
        double wheelWidth = clamp(width * 0.16D, 0.18D, 0.42D);
        double wheelDepth = clamp(depth * 0.14D, 0.22D, 0.55D);
        double wheelHeight = clamp(height * 0.28D, 0.20D, 0.55D);

        // Bumpers sit flush with the front and rear extents and span 88% of the half width; the
        // front gets priority 100 and the rear 95.
        boxes.add(createBox(vehicle, sources, CollisionZoneType.FRONT_BUMPER, right, forward, centerRight, extents.maxForward - bumperDepth / 2.0D, centerY, halfWidth * 0.88D, centerHeight / 2.0D, bumperDepth / 2.0D, 100, true, true));
        boxes.add(createBox(vehicle, sources, CollisionZoneType.REAR_BUMPER, right, forward, centerRight, extents.minForward + bumperDepth / 2.0D, centerY, halfWidth * 0.88D, centerHeight / 2.0D, bumperDepth / 2.0D, 95, true, true));
        // Side strips sit flush with the left and right extents and cover 76% of the half depth
        // around the centre.
        boxes.add(createBox(vehicle, sources, CollisionZoneType.LEFT_SIDE, right, forward, extents.minRight + sideWidth / 2.0D, centerForward, centerY, sideWidth / 2.0D, centerHeight / 2.0D, halfDepth * 0.76D, 90, true, true));
        boxes.add(createBox(vehicle, sources, CollisionZoneType.RIGHT_SIDE, right, forward, extents.maxRight - sideWidth / 2.0D, centerForward, centerY, sideWidth / 2.0D, centerHeight / 2.0D, halfDepth * 0.76D, 90, true, true));
        boxes.add(createBox(vehicle, sources, CollisionZoneType.CHASSIS_CENTER, right, forward, centerRight, centerForward, centerY, halfWidth * 0.62D, centerHeight / 2.0D, halfDepth * 0.62D, 80, true, true));
        // Roof and underbody are created with canDamage false; every zone still blocks movement.
        boxes.add(createBox(vehicle, sources, CollisionZoneType.ROOF, right, forward, centerRight, centerForward, extents.maxY - roofHeight / 2.0D, halfWidth * 0.48D, roofHeight / 2.0D, halfDepth * 0.48D, 25, false, true));
        boxes.add(createBox(vehicle, sources, CollisionZoneType.UNDERBODY, right, forward, centerRight, centerForward, baseY + underHeight / 2.0D, halfWidth * 0.70D, underHeight / 2.0D, halfDepth * 0.70D, 70, false, true));

        // Each wheel centre sits 1.25 wheel depths inside the end, so its face is 0.75 depths in.
        // With wheelDepth 0.55, the centre is 0.6875 behind maxForward. Wheels sit flush with the
        // sides and rest on baseY.
        double wheelY = baseY + wheelHeight / 2.0D;
        double leftWheel = extents.minRight + wheelWidth / 2.0D;
        double rightWheel = extents.maxRight - wheelWidth / 2.0D;
        double frontWheel = extents.maxForward - wheelDepth * 1.25D;
        double rearWheel = extents.minForward + wheelDepth * 1.25D;
        boxes.add(createBox(vehicle, sources, CollisionZoneType.WHEELS, right, forward, leftWheel, frontWheel, wheelY, wheelWidth / 2.0D, wheelHeight / 2.0D, wheelDepth / 2.0D, 70, true, true));
        boxes.add(createBox(vehicle, sources, CollisionZoneType.WHEELS, right, forward, rightWheel, frontWheel, wheelY, wheelWidth / 2.0D, wheelHeight / 2.0D, wheelDepth / 2.0D, 70, true, true));
        boxes.add(createBox(vehicle, sources, CollisionZoneType.WHEELS, right, forward, leftWheel, rearWheel, wheelY, wheelWidth / 2.0D, wheelHeight / 2.0D, wheelDepth / 2.0D, 70, true, true));
        boxes.add(createBox(vehicle, sources, CollisionZoneType.WHEELS, right, forward, rightWheel, rearWheel, wheelY, wheelWidth / 2.0D, wheelHeight / 2.0D, wheelDepth / 2.0D, 70, true, true));
        return boxes;
    }

    /**
     * localRight and localForward are offsets from vehicle.position along the horizontal axes. The
     * y argument is an absolute world height, taken from the extents' world Y range, so it
     * replaces the centre's y rather than adding to it.
     */
    private static PhysicalCollisionBox createBox(EntityVehicleF_Physics vehicle, List<BoxSource> sources, CollisionZoneType type, Point3D right, Point3D forward, double localRight, double localForward, double y, double halfWidth, double halfHeight, double halfDepth, int priority, boolean canDamage, boolean blocksMovement) {
        Point3D center = vehicle.position.copy().addScaled(right, localRight).addScaled(forward, localForward);
        center.y = y;
        return new PhysicalCollisionBox(type, center, right, forward, halfWidth, halfHeight, halfDepth, priority, AddonConfig.damageMultiplier(type), impulseMultiplier(type), sensitivity(type), yawEnabled(type), canDamage, blocksMovement, nearestSource(sources, localRight, localForward, y));
    }

    /**
     * Compares squared distance over local right, local forward and world Y. Ties keep the earlier
     * source. The result is null when sources is empty, which is the case for zones built from
     * fallback extents.
     */
    private static BoundingBox nearestSource(List<BoxSource> sources, double localRight, double localForward, double y) {
        BoundingBox best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (BoxSource source : sources) {
            double dr = source.localRight - localRight;
            double df = source.localForward - localForward;
            double dy = source.centerY - y;
            double distance = dr * dr + df * df + dy * dy;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = source.box;
            }
        }
        return best;
    }

    /**
     * Disabled modes return null first. The native encompassing box option then overrides the
     * mode. CENTER_ONLY, or missing extents, gives a cube of the configured radius around the
     * position. Otherwise the world X/Y/Z extents are grown by the margin.
     */
    private static AABB createVirtualOuterBox(EntityVehicleF_Physics vehicle, BodyExtents extents) {
        OuterHitboxMode mode = AddonConfig.outerHitboxMode();
        if (mode == OuterHitboxMode.DISABLED_FOR_PHYSICS || mode == OuterHitboxMode.DEBUG_ONLY) return null;
        if (AddonConfig.OUTER_USE_NATIVE_ENCOMPASSING_BOX.get() && vehicle.encompassingBox != null) {
            return toNativeAabb(vehicle.encompassingBox, AddonConfig.OUTER_MARGIN.get());
        }
        if (mode == OuterHitboxMode.CENTER_ONLY || extents == null) {
            double radius = AddonConfig.OUTER_CENTER_BOX_RADIUS.get();
            return new AABB(vehicle.position.x - radius, vehicle.position.y - radius, vehicle.position.z - radius, vehicle.position.x + radius, vehicle.position.y + radius, vehicle.position.z + radius);
        }
        double margin = AddonConfig.OUTER_MARGIN.get();
        return new AABB(extents.minX - margin, extents.minY - margin, extents.minZ - margin, extents.maxX + margin, extents.maxY + margin, extents.maxZ + margin);
    }

    /**
     * Adds the margin on every face: a centre x of 10, widthRadius 1.5 and margin 0.25 give an x
     * range from 8.25 to 11.75.
     */
    private static AABB toNativeAabb(BoundingBox box, double margin) {
        return new AABB(
                box.globalCenter.x - box.widthRadius - margin,
                box.globalCenter.y - box.heightRadius - margin,
                box.globalCenter.z - box.depthRadius - margin,
                box.globalCenter.x + box.widthRadius + margin,
                box.globalCenter.y + box.heightRadius + margin,
                box.globalCenter.z + box.depthRadius + margin
        );
    }

    /**
     * Each interaction test is gated by its own config flag. A box is ignored if it has no
     * vehicle, entity or block collision type, matches any interaction test, or has a radius that
     * is degenerate or above the configured maximum. The reported action and door flags are the
     * gated values, so door boxes are not counted as doors while that option is off.
     */
    private static BoxFilter classifyBox(EntityVehicleF_Physics vehicle, BoundingBox box) {
        boolean physicalType = hasPhysicalCollisionType(box);
        boolean partSlot = AddonConfig.INTERACTION_NEVER_MODIFY_PART_SLOTS.get() && vehicle.partSlotBoxes.containsKey(box);
        boolean action = AddonConfig.INTERACTION_NEVER_MODIFY_ACTION_BOXES.get() && box.definition != null && box.definition.action != null;
        boolean door = AddonConfig.INTERACTION_NEVER_MODIFY_DOOR_BOXES.get() && hasKeyword(box, "door");
        boolean seat = AddonConfig.INTERACTION_NEVER_MODIFY_SEAT_BOXES.get() && hasKeyword(box, "seat");
        boolean keywordInteraction = AddonConfig.INTERACTION_IGNORE_FOR_PHYSICS.get() && hasInteractionKeyword(box);
        boolean invalidSize = box.widthRadius <= EPSILON || box.heightRadius <= EPSILON || box.depthRadius <= EPSILON || box.widthRadius > AddonConfig.PROFILE_MAX_NATIVE_BOX_RADIUS.get() || box.heightRadius > AddonConfig.PROFILE_MAX_NATIVE_BOX_RADIUS.get() || box.depthRadius > AddonConfig.PROFILE_MAX_NATIVE_BOX_RADIUS.get();
        boolean interaction = partSlot || action || door || seat || keywordInteraction;
        boolean ignored = !physicalType || interaction || invalidSize;
        return new BoxFilter(ignored, interaction, action, door);
    }

    /**
     * A null collisionTypes set counts as non-physical, so the box is ignored.
     */
    private static boolean hasPhysicalCollisionType(BoundingBox box) {
        return box.collisionTypes != null && (box.collisionTypes.contains(JSONCollisionGroup.CollisionType.VEHICLE) || box.collisionTypes.contains(JSONCollisionGroup.CollisionType.ENTITY) || box.collisionTypes.contains(JSONCollisionGroup.CollisionType.BLOCK));
    }

    private static boolean hasInteractionKeyword(BoundingBox box) {
        for (String keyword : INTERACTION_KEYWORDS) {
            if (hasKeyword(box, keyword)) return true;
        }
        return false;
    }

    /**
     * Checks the box definition's variableName first, then the group's applyAfter, then each
     * animation variable. It stops at the first match, and a null groupDef skips the group checks.
     */
    private static boolean hasKeyword(BoundingBox box, String keyword) {
        if (contains(box.definition == null ? null : box.definition.variableName, keyword)) return true;
        if (box.groupDef == null) return false;
        if (contains(box.groupDef.applyAfter, keyword)) return true;
        if (box.groupDef.animations != null) {
            for (JSONAnimationDefinition animation : box.groupDef.animations) {
                if (contains(animation.variable, keyword)) return true;
            }
        }
        return false;
    }

    private static boolean contains(String value, String keyword) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(keyword);
    }

    /**
     * Rotates +Z by the orientation and flattens it onto the horizontal plane. For a vehicle
     * pointing nearly straight up or down that vector vanishes, so headingVector, also flattened,
     * is tried next and +Z is the last resort. The result is a unit horizontal vector.
     */
    public static Point3D forwardVector(EntityVehicleF_Physics vehicle) {
        Point3D forward = new Point3D(0.0D, 0.0D, 1.0D).rotate(vehicle.orientation);
        forward.y = 0.0D;
        if (forward.length() < EPSILON) {
            forward = vehicle.headingVector.copy();
            forward.y = 0.0D;
        }
        if (forward.length() < EPSILON) return new Point3D(0.0D, 0.0D, 1.0D);
        return forward.normalize();
    }

    /**
     * Forward turned a quarter turn about Y: forward (0,0,1) gives right (1,0,0), and forward
     * (1,0,0) gives (0,0,-1).
     */
    public static Point3D rightVector(Point3D forward) {
        return new Point3D(forward.z, 0.0D, -forward.x).normalize();
    }

    /**
     * These switch expressions have no default, so a new CollisionZoneType constant will not
     * compile until it is added here and in sensitivity.
     */
    private static double impulseMultiplier(CollisionZoneType type) {
        return switch (type) {
            case FRONT_BUMPER -> 1.00D;
            case REAR_BUMPER -> 0.75D;
            case LEFT_SIDE, RIGHT_SIDE -> 0.85D;
            case WHEELS -> 0.55D;
            case CHASSIS_CENTER -> 1.10D;
            case ROOF -> 0.45D;
            case UNDERBODY -> 0.45D;
        };
    }

    private static double sensitivity(CollisionZoneType type) {
        return switch (type) {
            case FRONT_BUMPER, REAR_BUMPER -> 1.00D;
            case LEFT_SIDE, RIGHT_SIDE -> 0.85D;
            case WHEELS -> 0.65D;
            case CHASSIS_CENTER -> 1.15D;
            case ROOF, UNDERBODY -> 0.35D;
        };
    }

    /**
     * True for the sides, the rear bumper and the wheels; the front bumper, chassis centre, roof
     * and underbody return false.
     */
    private static boolean yawEnabled(CollisionZoneType type) {
        return type == CollisionZoneType.LEFT_SIDE || type == CollisionZoneType.RIGHT_SIDE || type == CollisionZoneType.REAR_BUMPER || type == CollisionZoneType.WHEELS;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * getField finds only public fields, inherited ones included. Any reflective failure, such as
     * a missing or inaccessible field, returns null so the caller's fallback applies.
     */
    private static Object fieldObject(Object target, String fieldName) {
        if (target == null) return null;
        try {
            Field field = target.getClass().getField(fieldName);
            return field.get(target);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static String fieldString(Object target, String fieldName, String fallback) {
        Object value = fieldObject(target, fieldName);
        return value == null ? fallback : value.toString();
    }

    private record BoxFilter(boolean ignored, boolean interaction, boolean action, boolean door) {}

    /**
     * Records a native box as its centre offset from the vehicle along right and forward, its
     * world centre Y, and its half-extent along each horizontal axis.
     */
    private record BoxSource(BoundingBox box, double localRight, double localForward, double centerY, double radiusRight, double radiusForward) {
        private static BoxSource from(EntityVehicleF_Physics vehicle, BoundingBox box, Point3D right, Point3D forward) {
            Point3D offset = box.globalCenter.copy().subtract(vehicle.position);
            // The projected radius weights world widthRadius (X) and depthRadius (Z) by the axis
            // components. With right (0.6,0,0.8), widthRadius 1 and depthRadius 2 this gives 2.2,
            // and the result is floored at 0.05.
            double radiusRight = Math.abs(right.x) * box.widthRadius + Math.abs(right.z) * box.depthRadius;
            double radiusForward = Math.abs(forward.x) * box.widthRadius + Math.abs(forward.z) * box.depthRadius;
            return new BoxSource(box, offset.dotProduct(right, false), offset.dotProduct(forward, false), box.globalCenter.y, Math.max(0.05D, radiusRight), Math.max(0.05D, radiusForward));
        }
    }

    /**
     * Holds two sets of ranges: right and forward in the vehicle's horizontal frame, which place
     * the zones, and world X/Y/Z, which set heights and the outer box.
     */
    private static final class BodyExtents {
        private final double minRight;
        private final double maxRight;
        private final double minForward;
        private final double maxForward;
        private final double minX;
        private final double maxX;
        private final double minY;
        private final double maxY;
        private final double minZ;
        private final double maxZ;

        private BodyExtents(double minRight, double maxRight, double minForward, double maxForward, double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
            this.minRight = minRight;
            this.maxRight = maxRight;
            this.minForward = minForward;
            this.maxForward = maxForward;
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
            this.minZ = minZ;
            this.maxZ = maxZ;
        }

        /**
         * Returns the union of all kept boxes, or null when none survived filtering.
         */
        private static BodyExtents from(EntityVehicleF_Physics vehicle, List<BoxSource> sources) {
            if (sources.isEmpty()) return null;
            double minRight = Double.POSITIVE_INFINITY;
            double maxRight = Double.NEGATIVE_INFINITY;
            double minForward = Double.POSITIVE_INFINITY;
            double maxForward = Double.NEGATIVE_INFINITY;
            double minX = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            double minZ = Double.POSITIVE_INFINITY;
            double maxZ = Double.NEGATIVE_INFINITY;
            for (BoxSource source : sources) {
                minRight = Math.min(minRight, source.localRight - source.radiusRight);
                maxRight = Math.max(maxRight, source.localRight + source.radiusRight);
                minForward = Math.min(minForward, source.localForward - source.radiusForward);
                maxForward = Math.max(maxForward, source.localForward + source.radiusForward);
                BoundingBox box = source.box;
                minX = Math.min(minX, box.globalCenter.x - box.widthRadius);
                maxX = Math.max(maxX, box.globalCenter.x + box.widthRadius);
                minY = Math.min(minY, box.globalCenter.y - box.heightRadius);
                maxY = Math.max(maxY, box.globalCenter.y + box.heightRadius);
                minZ = Math.min(minZ, box.globalCenter.z - box.depthRadius);
                maxZ = Math.max(maxZ, box.globalCenter.z + box.depthRadius);
            }
            return new BodyExtents(minRight, maxRight, minForward, maxForward, minX, maxX, minY, maxY, minZ, maxZ);
        }

        /**
         * Sizes come from the encompassing box, each radius doubled, capped at 3.2 wide, 5.8 deep
         * and 2.4 high, then floored by config. For example, a widthRadius of 2.5 gives 5.0,
         * capped to 3.2, for a right range of -1.6 to 1.6. World X takes the width and world Z the
         * depth, whatever the heading.
         */
        private static BodyExtents fromFallback(EntityVehicleF_Physics vehicle) {
            BoundingBox box = vehicle.encompassingBox;
            if (box == null || box.widthRadius <= EPSILON || box.depthRadius <= EPSILON || box.heightRadius <= EPSILON) return null;
            double width = Math.max(AddonConfig.PROFILE_MIN_BODY_WIDTH.get(), Math.min(box.widthRadius * 2.0D, 3.2D));
            double depth = Math.max(AddonConfig.PROFILE_MIN_BODY_DEPTH.get(), Math.min(box.depthRadius * 2.0D, 5.8D));
            double height = Math.max(AddonConfig.PROFILE_MIN_BODY_HEIGHT.get(), Math.min(box.heightRadius * 2.0D, 2.4D));
            double minX = vehicle.position.x - width / 2.0D;
            double maxX = vehicle.position.x + width / 2.0D;
            double minY = vehicle.position.y - height / 2.0D;
            double maxY = vehicle.position.y + height / 2.0D;
            double minZ = vehicle.position.z - depth / 2.0D;
            double maxZ = vehicle.position.z + depth / 2.0D;
            return new BodyExtents(-width / 2.0D, width / 2.0D, -depth / 2.0D, depth / 2.0D, minX, maxX, minY, maxY, minZ, maxZ);
        }
    }
}
