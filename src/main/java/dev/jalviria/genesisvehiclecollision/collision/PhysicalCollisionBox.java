/*
 * Models a collision volume as a box that may rotate about the vertical axis: its right and
 * forward axes are flattened and normalized, while height stays world-aligned. toAabb and
 * sweptAabb give world-aligned bounds for broad queries. contactWith runs a separating-axis test
 * on the four horizontal axes of two boxes after a plain vertical overlap check. The remaining
 * fields are tuning values carried unchanged for callers.
 */
package dev.jalviria.genesisvehiclecollision.collision;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Point3D;

import net.minecraft.world.phys.AABB;

/** One oriented, finite collision volume with horizontal axes. */
public final class PhysicalCollisionBox {
    /**
     * Axes shorter than this after flattening count as degenerate.
     */
    private static final double EPSILON = 1.0e-5D;
    private final CollisionZoneType zoneType;
    private final Point3D center;
    private final Point3D right;
    private final Point3D forward;
    private final double halfWidth;
    private final double halfHeight;
    private final double halfDepth;
    private final int priority;
    private final double damageMultiplier;
    private final double impulseMultiplier;
    private final double sensitivity;
    private final boolean yawEnabled;
    private final boolean canDamage;
    private final boolean blocksMovement;
    private final BoundingBox sourceBox;

    public PhysicalCollisionBox(CollisionZoneType zoneType, Point3D center, Point3D right, Point3D forward,
            double halfWidth, double halfHeight, double halfDepth, int priority, double damageMultiplier,
            double impulseMultiplier, double sensitivity, boolean yawEnabled, boolean canDamage,
            boolean blocksMovement, BoundingBox sourceBox) {
        this.zoneType = zoneType;
        // The center is copied. Right and forward lose their y component and fall back to world X
        // and Z when nearly zero, so the stored axes are unit length and horizontal.
        this.center = center.copy();
        this.right = normalizedHorizontal(right, new Point3D(1.0D, 0.0D, 0.0D));
        this.forward = normalizedHorizontal(forward, new Point3D(0.0D, 0.0D, 1.0D));
        // Half extents are clamped to at least 0.01, so a zero or negative size still yields a
        // thin box.
        this.halfWidth = Math.max(0.01D, halfWidth);
        this.halfHeight = Math.max(0.01D, halfHeight);
        this.halfDepth = Math.max(0.01D, halfDepth);
        this.priority = priority;
        this.damageMultiplier = damageMultiplier;
        this.impulseMultiplier = impulseMultiplier;
        this.sensitivity = sensitivity;
        this.yawEnabled = yawEnabled;
        this.canDamage = canDamage;
        this.blocksMovement = blocksMovement;
        this.sourceBox = sourceBox;
    }

    public CollisionZoneType zoneType() { return zoneType; }
    public Point3D center() { return center; }
    public Point3D right() { return right; }
    public Point3D forward() { return forward; }
    public double halfWidth() { return halfWidth; }
    public double halfHeight() { return halfHeight; }
    public double halfDepth() { return halfDepth; }
    public int priority() { return priority; }
    public double damageMultiplier() { return damageMultiplier; }
    public double impulseMultiplier() { return impulseMultiplier; }
    public double sensitivity() { return sensitivity; }
    public boolean yawEnabled() { return yawEnabled; }
    public boolean canDamage() { return canDamage; }
    public boolean blocksMovement() { return blocksMovement; }
    public BoundingBox sourceBox() { return sourceBox; }
    public double minY() { return center.y - halfHeight; }
    public double maxY() { return center.y + halfHeight; }

    public AABB toAabb(double inflate) {
        // Projects both half extents onto world X and Z. Aligned axes with halfWidth 1 and
        // halfDepth 2 give extents 1 and 2; rotated 45 degrees, each becomes 0.707 + 1.414, about
        // 2.12.
        double extentX = Math.abs(right.x) * halfWidth + Math.abs(forward.x) * halfDepth + inflate;
        double extentZ = Math.abs(right.z) * halfWidth + Math.abs(forward.z) * halfDepth + inflate;
        return new AABB(center.x - extentX, center.y - halfHeight - inflate, center.z - extentZ,
                center.x + extentX, center.y + halfHeight + inflate, center.z + extentZ);
    }

    public AABB sweptAabb(Point3D tickDelta, double inflate) {
        AABB current = toAabb(inflate);
        // The same box shifted back by the tick movement stands for where it was a tick earlier.
        // Merging both boxes covers the whole path travelled during the tick.
        AABB previous = current.m_82386_(-tickDelta.x, -tickDelta.y, -tickDelta.z);
        return current.m_82367_(previous);
    }

    /** Separating-axis contact test against `other`; the normal points from this box toward it. */
    public Contact contactWith(PhysicalCollisionBox other, double padding) {
        // Boxes with no shared height range never touch, whatever their horizontal layout.
        double verticalOverlap = Math.min(maxY(), other.maxY()) - Math.max(minY(), other.minY());
        if (verticalOverlap <= 0.0D) {
            return null;
        }

        Point3D[] axes = {right, forward, other.right, other.forward};
        double bestOverlap = Double.POSITIVE_INFINITY;
        Point3D bestNormal = null;
        boolean overlapping = true;
        for (Point3D axisSource : axes) {
            // Each axis is re-flattened into a fresh copy, so the invert below never changes this
            // box's own right or forward vectors.
            Point3D axis = normalizedHorizontal(axisSource, null);
            if (axis == null) {
                continue;
            }
            double firstRadius = projectedRadius(axis);
            double secondRadius = other.projectedRadius(axis);
            double firstCenter = center.dotProduct(axis, false);
            double secondCenter = other.center.dotProduct(axis, false);
            double signedDelta = secondCenter - firstCenter;
            double actualOverlap = firstRadius + secondRadius - Math.abs(signedDelta);
            // Padding lets near misses through. With radii 1 and 1, centers 3 apart give an
            // overlap of -1; this survives a padding of 0.6 because -1 + 1.2 > 0, but is rejected
            // with a padding of 0.4.
            if (actualOverlap + padding * 2.0D <= 0.0D) {
                return null;
            }
            // Any separated axis means the boxes only come within padding of each other, so the
            // contact is reported as not overlapping.
            if (actualOverlap <= 0.0D) {
                overlapping = false;
            }
            // The axis with the least overlap, or the widest gap when separated, becomes the
            // normal. It is flipped when the other center lies on the negative side, so it points
            // from this box toward other.
            if (actualOverlap < bestOverlap) {
                bestOverlap = actualOverlap;
                bestNormal = axis;
                if (signedDelta < 0.0D) {
                    bestNormal.invert();
                }
            }
        }
        if (bestNormal == null) {
            return null;
        }
        // The contact point is simply the midpoint of the two centers, not a point on either
        // surface.
        Point3D point = center.copy().add(other.center).scale(0.5D);
        // Penetration is the positive part of the best overlap and gap is its negated negative
        // part, so at most one of them is nonzero.
        return new Contact(bestNormal, point, Math.max(0.0D, bestOverlap),
                bestOverlap < 0.0D ? -bestOverlap : 0.0D, overlapping);
    }

    private double projectedRadius(Point3D axis) {
        // Half-length of this box's shadow on the axis, summing the width and depth contributions.
        return Math.abs(axis.dotProduct(right, false)) * halfWidth
                + Math.abs(axis.dotProduct(forward, false)) * halfDepth;
    }

    /**
     * Returns a normalized horizontal copy of value, else of fallback, or null when both are
     * missing or shorter than EPSILON; the inputs themselves are never modified.
     */
    private static Point3D normalizedHorizontal(Point3D value, Point3D fallback) {
        Point3D copy = value == null ? null : value.copy();
        if (copy != null) {
            copy.y = 0.0D;
        }
        if (copy == null || copy.length() < EPSILON) {
            copy = fallback == null ? null : fallback.copy();
        }
        if (copy == null || copy.length() < EPSILON) {
            return null;
        }
        return copy.normalize();
    }

    /**
     * When overlapping is false the boxes are apart by less than the padding; penetration is then
     * 0 and gap holds the separation.
     */
    public record Contact(Point3D normal, Point3D point, double penetration, double gap, boolean overlapping) {}
}
